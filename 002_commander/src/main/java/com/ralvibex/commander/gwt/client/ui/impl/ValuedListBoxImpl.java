/*
 * A list box that keeps a string value of its own in m_value and fires value-change events for it.
 * A user selection goes through the change handler into setValue(value, true), so user input and
 * code share one path. Setting a value that no item has appends an item whose text and value are
 * that string.
 */
package com.ralvibex.commander.gwt.client.ui.impl;

import com.ralvibex.commander.client.util.StringUtil;
import com.ralvibex.commander.gwt.client.ui.ValuedListBox;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Widget;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

class ValuedListBoxImpl extends ListBox implements ValuedListBox {

  /**
   * Saved, cleared and restored around list changes; setValue fires an event only when it is true.
   */
  private boolean m_changeHandlersEnabled = true;

  @NotNull
  private String m_value = "";

  private String m_id;

  ValuedListBoxImpl() {
    addChangeHandler(new ChangeHandler() {
      public void onChange(ChangeEvent event) {
        String value = "";
        // With no items or no selection the value becomes the empty string.
        if ((getItemCount() > 0) && (getSelectedIndex() != -1)) {
          value = getValue(getSelectedIndex());
        }
        setValue(value, true);
      }
    });
  }

  public HandlerRegistration addValueChangeHandler(ValueChangeHandler<String> handler) {
    return addHandler(handler, ValueChangeEvent.getType());
  }

  @Override
  public void insertItem(String item, String value, int index) {
    // Restores the earlier state rather than setting true, so a call made while the flag is
    // already off leaves it off.
    boolean oldChangeHandlersEnabled = m_changeHandlersEnabled;
    m_changeHandlersEnabled = false;
    super.insertItem(item, value, index);
    m_changeHandlersEnabled = oldChangeHandlersEnabled;
  }

  @Override
  public String getId() {
    return m_id;
  }

  @Override
  @NotNull
  public String getValue() {
    return m_value;
  }

  @Override
  @NotNull
  public Widget getWidget() {
    return this;
  }

  @Override
  public void setId(String id) {
    m_id = id;
    this.getElement().setId(m_id);
  }

  @Override
  public void setValue(@NotNull String value) {
    setValue(value, false);
  }

  @Override
  public void setValue(@NonNls @NotNull String value, boolean fireEvents) {
    boolean oldChangeHandlersEnabled = m_changeHandlersEnabled;
    m_changeHandlersEnabled = false;

    String oldValue = m_value;
    // An empty value selects the first item whose value equals it; with none, selection is left at
    // -1, and with no items it is not touched at all.
    if (StringUtil.isEmpty(value)) {
      for (int i = 0; i < getItemCount(); i++) {
        String listVal = getValue(i);
        if (value.equals(listVal)) {
          setSelectedIndex(i);
          break;
        }
        setSelectedIndex(-1);
      }
    } else {
      boolean noMatch = true;
      for (int ctr = 0; ctr < getItemCount(); ctr++) {
        if (getValue(ctr).equals(value)) {
          setSelectedIndex(ctr);
          noMatch = false;
          break;
        }
      }
      // An index of -1 makes ListBox append, so items "a", "b" and setValue("c") give "a", "b",
      // "c" with index 2 selected. The call goes to super so this class's insertItem is skipped.
      if (noMatch) {
        ValuedListBoxImpl.super.insertItem(value, value, -1);
        setSelectedIndex(getItemCount() - 1);
      }
    }
    m_value = value;

    m_changeHandlersEnabled = oldChangeHandlersEnabled;
    // Fires only when asked, with the flag on, and when the value differs from the one stored
    // before the call.
    if (m_changeHandlersEnabled && fireEvents && !oldValue.equals(m_value) && !oldValue.equals(m_value)) {
      ValueChangeEvent.fire(this, value);
    }

  }
}
