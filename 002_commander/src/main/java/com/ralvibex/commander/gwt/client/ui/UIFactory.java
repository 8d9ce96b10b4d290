/*
 * Declares one factory for the system's custom widgets and panels. Each method returns a type from
 * this same package, so callers depend only on those contracts. Methods marked @NotNull must
 * always return an object, while the others carry no such promise.
 */
package com.ralvibex.commander.gwt.client.ui;

import com.ralvibex.commander.client.CommanderRequestManager;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Contains methods that create custom widgets and can be used anywhere in the
 * system
 */
public interface UIFactory
{
    /**
     * Receives the request manager; the interface has no getter for it, so its use is up to each
     * implementation.
     */
    void setRequestManager(CommanderRequestManager rm);

    @NonNls
    public static final String ACTION_LIST_STYLE = "actionListInline";

    /**
     * Takes its widgets as varargs; a call with no widgets passes an empty array, not null.
     */
    @NotNull
    public Widget constructActionList(IsWidget... actionWidgets);

    @NotNull
    public CredentialEditor createCredentialEditor(String credentialType);

    @NotNull
    public CustomValueCheckBox createCustomValueCheckBox(String checkedValue,
            String uncheckedValue);

    @NotNull
    public ECFormPanel createECFormPanel();

    public ErrorPanel createErrorPanel();

    @NotNull
    public FormattedLogger createFormattedLogger();

    public FormBuilder createFormBuilder();

    @NotNull
    public FormTable createFormTable();

    @NotNull
    public ListTable createListTable(@NonNls String panelID);

    public ParameterPanelProcessor createParameterPanelProcessor();

    @NotNull
    public RadioButtonGroup createRadioButtonGroup(@NonNls String legend);

    @NotNull
    public RadioButtonGroup createRadioButtonGroup(@NonNls String legend,
            @NonNls String elementID, ComplexPanel panel);

    @NotNull
    public SimpleErrorBox createSimpleErrorBox(String caption);

    @NotNull
    public SimpleErrorBox createSimpleErrorBox(Widget widget);

    @NotNull
    public TitledPanel createTitledPanel(String caption);

    @NotNull
    public ValuedListBox createValuedListBox();

    public BundledResources getBundledResources();

}
