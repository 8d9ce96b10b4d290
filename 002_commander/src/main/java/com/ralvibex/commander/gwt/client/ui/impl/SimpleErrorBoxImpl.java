/*
 * Shows an error icon followed by a message widget in one horizontal row styled as a form
 * diagnostic. getErrorMessage rebuilds the text from the panel's widgets rather than keeping a
 * copy, so widgets added later through add are part of it.
 */
package com.ralvibex.commander.gwt.client.ui.impl;

import com.ralvibex.commander.client.util.StringUtil;
import com.ralvibex.commander.gwt.client.ui.SimpleErrorBox;
import com.ralvibex.commander.gwt.client.util.CommanderUrlBuilder;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SimpleErrorBoxImpl extends Composite implements SimpleErrorBox {

  private HorizontalPanel m_panel = new HorizontalPanel();

  private String m_id;

  public SimpleErrorBoxImpl(String errorMessage) {
    // A null or empty message gives a box with only the icon, since the widget passed on is null.
    this(!StringUtil.isEmpty(errorMessage) ? new Label(errorMessage) : null);
  }

  public SimpleErrorBoxImpl(@Nullable Widget w) {

    initWidget(m_panel);
    m_panel.addStyleName("form_diagnostic");
    m_panel.setSpacing(4);

    Image errImg = new Image(CommanderUrlBuilder.createUrl("/lib/images/icn12px_error.gif").buildString());
    m_panel.add(errImg);
    if (w != null) {
      m_panel.add(w);
    }

  }

  @Override
  public void add(Widget w) {
    m_panel.add(w);
  }

  @Override
  public String getErrorMessage() {
    return buildMessage(m_panel);
  }

  @Override
  public String getId() {

    return m_id;
  }

  public HorizontalPanel getPanel() {
    return m_panel;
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

  /**
   * Joins the text of every HasText child in order with no separator, going down into nested
   * ComplexPanels; the icon adds nothing. For example, the icon, Label "Bad" and a panel with
   * Labels "x", "y" give "Badxy".
   */
  public static String buildMessage(@NotNull ComplexPanel panel) {
    StringBuilder message = new StringBuilder();
    for (int i = 0; i < panel.getWidgetCount(); i++) {
      Widget w = panel.getWidget(i);
      if (w instanceof HasText) {
        message.append(((HasText) w).getText());
      } else if (w instanceof ComplexPanel) {
        message.append(buildMessage((ComplexPanel) w));
      }
    }
    return message.toString();
  }
}
