/*
 * Lays out a heading row above a decorated body area, both inside one vertical panel that is
 * returned as the widget. The heading holds the main title label and a nested panel for an
 * optional secondary title. setContentWidget replaces the body's one child, and setId gives the
 * outer panel, heading and body related element ids.
 */
package com.ralvibex.commander.gwt.client.ui.impl;

import com.ralvibex.commander.client.util.StringUtil;
import com.ralvibex.commander.gwt.client.ui.TitledPanel;
import com.google.gwt.user.client.ui.DecoratorPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import org.jetbrains.annotations.NotNull;

public class TitledPanelImpl implements TitledPanel {

  private VerticalPanel m_panel;

  private String m_id;

  private String m_mainTitle;

  private String m_secondaryTitle;

  private HorizontalPanel m_titlePanel;

  private DecoratorPanel m_bodyPanel;

  private Widget m_bodyContents;

  private HorizontalPanel m_secondaryTitlePanel;

  public TitledPanelImpl(String mainTitle) {
    m_mainTitle = mainTitle;

    m_panel = new VerticalPanel();
    m_panel.setWidth("100%");

    // constructTitlePanel also creates m_secondaryTitlePanel, so it must run here before
    // setSecondaryTitle can be called.
    m_titlePanel = constructTitlePanel();
    m_panel.add(m_titlePanel);

    m_bodyPanel = new DecoratorPanel();
    m_bodyPanel.setWidth("100%");

    m_panel.add(m_bodyPanel);
  }

  @Override
  public Widget asWidget() {
    return m_panel;
  }

  @NotNull
  private HorizontalPanel constructTitlePanel() {
    HorizontalPanel panel = new HorizontalPanel();
    panel.addStyleName("pageHeader");
    panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
    panel.setSpacing(1);

    Label mainTitleLabel = new Label(m_mainTitle);
    mainTitleLabel.addStyleName("header_title");
    panel.add(mainTitleLabel);

    m_secondaryTitlePanel = new HorizontalPanel();
    panel.add(m_secondaryTitlePanel);
    return panel;
  }

  @Override
  public String getId() {
    return m_id;
  }

  @Override
  public Widget getWidget() {
    return asWidget();
  }

  @Override
  public void setContentWidget(Widget w) {
    m_bodyContents = w;
    m_bodyPanel.setWidget(m_bodyContents);
  }

  @Override
  public void setId(String id) {
    // For the id "main" the elements get "main", "main-title" and "main-body"; the heading and
    // body ids are derived, so changing the suffixes changes those ids.
    m_id = id;
    m_panel.getElement().setId(m_id);
    m_titlePanel.getElement().setId(m_id + "-title");
    m_bodyPanel.getElement().setId(m_id + "-body");
  }

  @Override
  public void setSecondaryTitle(String secondaryTitle) {
    m_secondaryTitle = secondaryTitle;

    // Clearing first means a second call replaces the old secondary title instead of appending to
    // it.
    m_secondaryTitlePanel.clear();
    // A null or empty secondary title only clears, leaving neither the dash nor a label.
    if (!StringUtil.isEmpty(secondaryTitle)) {

      Label titleSeparator = new HTML("&ndash;");
      titleSeparator.addStyleName("header_titleSeparator");
      m_secondaryTitlePanel.add(titleSeparator);

      Label secondaryTitleLabel = new Label(m_secondaryTitle);
      secondaryTitleLabel.addStyleName("header_title2");
      m_secondaryTitlePanel.add(secondaryTitleLabel);
    }
  }
}
