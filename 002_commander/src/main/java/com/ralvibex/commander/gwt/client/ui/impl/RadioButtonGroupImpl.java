/*
 * Shows a set of radio buttons as one string-valued input, keeping the selected form value in
 * m_value and firing a value-change event when it changes. addRadio puts each button into the
 * layout panel and hooks its check event to setValue(value, true), so clicks and code take the
 * same path. The other members find a button by looping over the panel's children and matching
 * form values. Every child of the panel is cast to RadioButton, so the panel must hold nothing
 * else.
 */
package com.ralvibex.commander.gwt.client.ui.impl;

import com.ralvibex.commander.client.util.StringUtil;
import com.ralvibex.commander.gwt.client.ui.RadioButtonGroup;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import org.jetbrains.annotations.NotNull;

public class RadioButtonGroupImpl extends Composite implements RadioButtonGroup {

  /**
   * Every radio built by addRadio uses this group name, which lets the browser keep only one of
   * them checked.
   */
  private final String m_groupName;

  private ComplexPanel m_panel;

  private String m_defaultValue;

  /**
   * Set from the default at construction, then by setValue; it is not read back from the buttons,
   * so it may name a value that has no button yet.
   */
  private String m_value;

  private String m_id;

  private boolean m_enabled = true;

  public RadioButtonGroupImpl(String groupName) {
    this(groupName, "");
  }

  public RadioButtonGroupImpl(String groupName, String defaultValue) {
    this(groupName, defaultValue, new VerticalPanel());
  }

  /**
   * The default must be set before any addRadio call, because addRadio compares each new button's
   * value against it to decide whether to pre-check it.
   */
  public RadioButtonGroupImpl(String groupName, String defaultValue, ComplexPanel panel) {
    m_groupName = groupName;
    setDefaultValue(defaultValue);
    m_panel = panel;

    initWidget(m_panel);
  }

  @Override
  public void addRadio(String label, @NotNull final String value) {
    final RadioButton r = new RadioButton(m_groupName, label);
    r.setFormValue(value);
    if (value.equals(m_defaultValue)) {
      r.setValue(true);
    }
    // Only the check, not the uncheck, is handled; the uncheck of the old button comes from the
    // same user action, so each click fires at most one group event.
    r.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
      public void onValueChange(@NotNull ValueChangeEvent<Boolean> booleanValueChangeEvent) {
        if (booleanValueChangeEvent.getValue()) {
          setValue(r.getFormValue(), true);
        }
      }
    });
    m_panel.add(r);
    // Buttons added while the group is disabled must be disabled here too, since setEnabled only
    // touches buttons that exist at the time it runs.
    if (!m_enabled) {
      r.setEnabled(false);
    }
  }

  public HandlerRegistration addValueChangeHandler(ValueChangeHandler<String> handler) {
    return addHandler(handler, ValueChangeEvent.getType());
  }

  @Override
  public String getId() {
    return m_id;
  }

  public String getName() {
    return m_groupName;
  }

  public ComplexPanel getPanel() {
    return m_panel;
  }

  /**
   * Returns 0 when no button has the given form value, which looks the same as a real tab index of
   * 0.
   */
  @Override
  public int getTabIndex(String radioValue) {
    for (int ind = 0; ind < m_panel.getWidgetCount(); ind++) {
      RadioButton r = (RadioButton) m_panel.getWidget(ind);
      if (r.getFormValue().equals(radioValue)) {
        return r.getTabIndex();
      }
    }
    return 0;
  }

  @Override
  public String getValue() {
    return m_value;
  }

  @Override
  @NotNull
  public Widget getWidget() {
    return this;
  }

  /**
   * True when any button has a form value that StringUtil.isEmpty accepts, so an empty string can
   * be a real choice.
   */
  @Override
  public boolean isEmptyStringValid() {
    for (int ind = 0; ind < m_panel.getWidgetCount(); ind++) {
      RadioButton r = (RadioButton) m_panel.getWidget(ind);
      if (StringUtil.isEmpty(r.getFormValue())) {
        return true;
      }
    }
    return false;
  }

  public boolean isEnabled() {
    return m_enabled;
  }

  @Override
  public void setAccessKey(String radioValue, char key) {
    for (int ind = 0; ind < m_panel.getWidgetCount(); ind++) {
      RadioButton r = (RadioButton) m_panel.getWidget(ind);
      if (r.getFormValue().equals(radioValue)) {
        r.setAccessKey(key);
        return;
      }
    }
  }

  @Override
  public void setDefaultValue(String defaultValue) {
    m_defaultValue = defaultValue;
    m_value = defaultValue;
  }

  public void setEnabled(boolean enabled) {
    if (m_enabled != enabled) {
      m_enabled = enabled;
      for (int ind = 0; ind < m_panel.getWidgetCount(); ind++) {
        RadioButton r = (RadioButton) m_panel.getWidget(ind);
        r.setEnabled(enabled);
      }
    }
  }

  @Override
  public void setFocus(String radioValue, boolean focused) {
    for (int ind = 0; ind < m_panel.getWidgetCount(); ind++) {
      RadioButton r = (RadioButton) m_panel.getWidget(ind);
      if (r.getFormValue().equals(radioValue)) {
        r.setFocus(focused);
        return;
      }
    }
  }

  @Override
  public void setId(String id) {
    m_id = id;
    this.getElement().setId(m_id);
  }

  /**
   * Renames the existing buttons only; m_groupName keeps the constructor's name, so later addRadio
   * calls use that one.
   */
  @Override
  public void setName(String name) {
    for (int ind = 0; ind < m_panel.getWidgetCount(); ind++) {
      RadioButton r = (RadioButton) m_panel.getWidget(ind);
      r.setName(name);
    }
  }

  @Override
  public void setTabIndex(String radioValue, int index) {
    for (int ind = 0; ind < m_panel.getWidgetCount(); ind++) {
      RadioButton r = (RadioButton) m_panel.getWidget(ind);
      if (r.getFormValue().equals(radioValue)) {
        r.setTabIndex(index);
        return;
      }
    }
  }

  @Override
  public void setValue(@NotNull String value) {
    setValue(value, false);
  }

  @Override
  public void setValue(@NotNull String value, boolean fireEvents) {
    // Checks the matching button and unchecks any other; RadioButton.setValue(boolean) fires no
    // events, so the change handlers do not run again.
    boolean foundRadioButton = false;
    for (int ind = 0; ind < m_panel.getWidgetCount(); ind++) {
      RadioButton r = (RadioButton) m_panel.getWidget(ind);
      if (r.getFormValue().equals(value)) {
        foundRadioButton = true;
        if (!r.getValue()) {
          r.setValue(true);
        }
      } else if (r.getValue()) {
          r.setValue(false);
      }
    }
    // An unknown value gets a new button labelled with the value itself, then the call repeats; on
    // the second pass it finds that button. For example, setValue("x", true) on buttons "a", "b"
    // adds "x", checks it and fires once.
    if (!foundRadioButton) {
      addRadio(value, value);
      setValue(value, fireEvents);
      return;
    }
    // Fires only when asked and when the value differs from the stored one, so setting the same
    // value twice fires once.
    if (fireEvents && !value.equals(m_value)) {
      m_value = value;
      ValueChangeEvent.fire(this, value);
    }
    m_value = value;
  }
}
