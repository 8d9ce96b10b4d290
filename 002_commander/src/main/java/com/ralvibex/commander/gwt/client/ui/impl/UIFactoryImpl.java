/*
 * Builds the concrete UI widgets behind the UIFactory interface, so callers get interface types
 * and never name the implementations. Form panels, error panels and form builders receive this
 * factory and can build their own parts through it. The resource bundle is created through
 * GWT.create on first request and cached, and list tables take their CSS from it.
 */
package com.ralvibex.commander.gwt.client.ui.impl;

import com.ralvibex.commander.client.CommanderRequestManager;
import com.ralvibex.commander.gwt.client.ui.BundledResources;
import com.ralvibex.commander.gwt.client.ui.CredentialEditor;
import com.ralvibex.commander.gwt.client.ui.CustomValueCheckBox;
import com.ralvibex.commander.gwt.client.ui.ECFormPanel;
import com.ralvibex.commander.gwt.client.ui.ErrorPanel;
import com.ralvibex.commander.gwt.client.ui.FormBuilder;
import com.ralvibex.commander.gwt.client.ui.FormTable;
import com.ralvibex.commander.gwt.client.ui.FormattedLogger;
import com.ralvibex.commander.gwt.client.ui.ListTable;
import com.ralvibex.commander.gwt.client.ui.ParameterPanelLoader;
import com.ralvibex.commander.gwt.client.ui.ParameterPanelProcessor;
import com.ralvibex.commander.gwt.client.ui.RadioButtonGroup;
import com.ralvibex.commander.gwt.client.ui.SimpleErrorBox;
import com.ralvibex.commander.gwt.client.ui.TitledPanel;
import com.ralvibex.commander.gwt.client.ui.UIFactory;
import com.ralvibex.commander.gwt.client.ui.ValuedListBox;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import org.jetbrains.annotations.NotNull;

public class UIFactoryImpl implements UIFactory {

  /**
   * Only stored in this class; it is protected, so subclasses can read it.
   */
  protected CommanderRequestManager m_requestManager;

  /**
   * Null until getBundledResources first runs; read it only through that method.
   */
  private BundledResources RESOURCES;

  @NotNull
  @Override
  public Widget constructActionList(@NotNull IsWidget... actions) {
    HorizontalPanel actionList = new HorizontalPanel();
    actionList.addStyleName("actionListInline");

    // A "|" label goes before every action except the first, so three actions give five widgets: a
    // | b | c. With no actions the panel is empty.
    for (IsWidget action : actions) {
      if (actionList.getWidgetCount() > 0) {
        actionList.add(new Label("|"));
      }
      actionList.add(action);
    }

    return actionList;
  }

  @NotNull
  @Override
  public CredentialEditor createCredentialEditor(String credentialType) {
    return new CredentialEditorImpl(credentialType);
  }

  @NotNull
  @Override
  public CustomValueCheckBox createCustomValueCheckBox(String checkedValue, String uncheckedValue) {
    return new CustomValueCheckBoxImpl(checkedValue, uncheckedValue);
  }

  @NotNull
  @Override
  public ECFormPanel createECFormPanel() {
    // The new panel gets this factory so that it builds its own widgets in the same way.
    return new ECFormPanelImpl(this);
  }

  @Override
  public ErrorPanel createErrorPanel() {
    return new ErrorPanelImpl(this);
  }

  @NotNull
  @Override
  public FormattedLogger createFormattedLogger() {
    return new FormattedLoggerImpl();
  }

  @Override
  public FormBuilder createFormBuilder() {
    return new FormBuilderImpl((this));
  }

  @NotNull
  @Override
  public FormTable createFormTable() {
    return new FormTableImpl();
  }

  @NotNull
  @Override
  public ListTable createListTable(String idPrefix) {
    // Calls getBundledResources rather than reading RESOURCES, so the bundle is created if no one
    // has asked for it yet.
    return new ListTableImpl(getBundledResources().css(), idPrefix);
  }

  @Override
  public ParameterPanelProcessor createParameterPanelProcessor() {
    return new ParameterPanelLoader();
  }

  @NotNull
  @Override
  public RadioButtonGroup createRadioButtonGroup(String groupName) {
    return new RadioButtonGroupImpl(groupName);
  }

  @NotNull
  @Override
  public RadioButtonGroup createRadioButtonGroup(String groupName, String defaultValue, ComplexPanel layoutPanel) {
    return new RadioButtonGroupImpl(groupName, defaultValue, layoutPanel);
  }

  @NotNull
  @Override
  public SimpleErrorBox createSimpleErrorBox(String errorMessage) {
    return new SimpleErrorBoxImpl(errorMessage);
  }

  @NotNull
  @Override
  public SimpleErrorBox createSimpleErrorBox(Widget w) {
    return new SimpleErrorBoxImpl(w);
  }

  @NotNull
  @Override
  public TitledPanel createTitledPanel(String title) {
    return new TitledPanelImpl(title);
  }

  @NotNull
  @Override
  public ValuedListBox createValuedListBox() {
    return new ValuedListBoxImpl();
  }

  @Override
  public BundledResources getBundledResources() {
    // Creates the bundle once; later calls return the same instance.
    if (RESOURCES == null) {
      RESOURCES = GWT.create(BundledResources.class);
    }
    return RESOURCES;
  }

  @Override
  public void setRequestManager(CommanderRequestManager requestManager) {
    m_requestManager = requestManager;
  }
}
