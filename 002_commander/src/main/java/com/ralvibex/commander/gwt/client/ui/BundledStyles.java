/*
 * CssResource over the bundled stylesheet: each method returns the class name that GWT assigns to
 * one selector of that CSS, and widgets get the instance through BundledResources.INSTANCE.css().
 * A method with no ClassName annotation stands for the selector spelled exactly like the method.
 * ClassName supplies the selector when that name, such as gwt-Label, contains hyphens and so
 * cannot be a Java method name. The styles take effect only after ensureInjected() has been called
 * on the instance. GWT's generator also fails the build by default when a method has no matching
 * selector, so renaming a method or a selector means changing both.
 */
package com.ralvibex.commander.gwt.client.ui;

import com.google.gwt.resources.client.CssResource;

import org.jetbrains.annotations.NotNull;

public interface BundledStyles extends CssResource {
    /**
     * Binds to the .gwt-Label selector; the Java method name itself is then free and does not have
     * to match it.
     */
    @ClassName("gwt-Label")
    String gwtLabel();

    @NotNull
    String activeRow();

    @NotNull
    String bottomCenter();

    @NotNull
    String bottomLeft();

    @NotNull
    String bottomRight();

    /**
     * No ClassName, so the selector must be spelled exactly Caption, capital C included.
     */
    @NotNull
    String Caption();

    @NotNull
    String checkboxLabel();

    @NotNull
    String configWidth();

    @NotNull
    String contextMenuBar();

    @NotNull
    String contextMenuItem();

    /**
     * Underscores are valid in both Java and CSS, so names such as corner_image, description_text
     * and form_help map by method name alone.
     */
    @NotNull
    String corner_image();

    @NotNull
    String borderLeft();

    @NotNull
    String description_text();

    @NotNull
    String dialogMiddleCenter();

    @NotNull
    String dialogMiddleLeftInner();

    @NotNull
    String dialogMiddleRightInner();

    @NotNull
    String dialogTopCenter();

    @NotNull
    String dropdownLabel();

    @NotNull
    String emptyTable();

    @NotNull
    String evenRow();

    @NotNull
    @ClassName("gwt-Anchor")
    String gwtAnchor();

    @NotNull
    String form_diagnostic();

    @NotNull
    String form_help();

    @NotNull
    String form_help_hidden();

    @NotNull
    String form_help_label();

    @NotNull
    String form_labelText();

    /**
     * In the formBuilder- group each method name is the selector with the hyphen dropped and the
     * next letter capitalized, so formBuilder-checkboxLabel becomes formBuilderCheckboxLabel; that
     * spelling is only a convention, and ClassName is what links the two.
     */
    @NotNull
    @ClassName("formBuilder-checkboxLabel")
    String formBuilderCheckboxLabel();

    @NotNull
    @ClassName("formBuilder-dropdownLabel")
    String formBuilderDropdownLabel();

    @NotNull
    @ClassName("formBuilder-header")
    String formBuilderHeader();

    @NotNull
    @ClassName("formBuilder-label")
    String formBuilderLabel();

    @NotNull
    @ClassName("formBuilder-radioLabel")
    String formBuilderRadioLabel();

    @NotNull
    @ClassName("formBuilder-required")
    String formBuilderRequired();

    @NotNull
    @ClassName("formBuilder-requiredLabel")
    String formBuilderRequiredLabel();

    @NotNull
    @ClassName("formBuilder-spacer")
    String formBuilderSpacer();

    @NotNull
    @ClassName("formBuilder-subheader")
    String formBuilderSubheader();

    @NotNull
    @ClassName("formBuilder-textAreaLabel")
    String formBuilderTextAreaLabel();

    @NotNull
    @ClassName("formBuilder-textEntryLabel")
    String formBuilderTextEntryLabel();

    @NotNull
    @ClassName("formTable-label")
    String formTableLabel();

    @NotNull
    @ClassName("formTable-textValue")
    String formTableTextValue();

    @NotNull
    @ClassName("gwt-PasswordTextBox")
    String gwtPasswordTextBox();

    /**
     * form-label and form_labelText are separate selectors: the hyphenated one reaches Java
     * through ClassName and the underscored one is used by its name.
     */
    @NotNull
    @ClassName("form-label")
    String formLabel();

    /**
     * Unannotated, so it refers to a selector named formBuilder, which is distinct from
     * formBuilder-header and the other hyphenated names above.
     */
    String formBuilder();

    @NotNull
    @ClassName("form-value")
    String formValue();

    @NotNull
    String grayDecoratorPanel();

    @NotNull
    @ClassName("gwt-DecoratedTabBar")
    String gwtDecoratedTabBar();

    @NotNull
    @ClassName("gwt-DecoratedTabPanel")
    String gwtDecoratedTabPanel();

    @NotNull
    @ClassName("gwt-DialogBox")
    String gwtDialogBox();

    @NotNull
    @ClassName("gwt-MenuBarPopup")
    String gwtMenuBarPopup();

    @NotNull
    @ClassName("gwt-PopupPanel")
    String gwtPopupPanel();

    @NotNull
    @ClassName("gwt-RadioButton")
    String gwtRadioButton();

    @NotNull
    @ClassName("gwt-SuggestBox")
    String gwtSuggestBox();

    @NotNull
    @ClassName("gwt-SuggestBoxPopup")
    String gwtSuggestBoxPopup();

    @NotNull
    @ClassName("gwt-TabBarItem")
    String gwtTabBarItem();

    /**
     * A ClassName value may hold several hyphens; this one binds to gwt-TabBarItem-selected.
     */
    @NotNull
    @ClassName("gwt-TabBarItem-selected")
    String gwtTabBarItemSelected();

    @NotNull
    @ClassName("gwt-TabPanelBottom")
    String gwtTabPanelBottom();

    @NotNull
    @ClassName("gwt-TextBox")
    String gwtTextBox();

    @NotNull
    String header_title();

    @NotNull
    String header_title2();

    @NotNull
    String header_titleSeparator();

    @NotNull
    String headerRow();

    @NotNull
    String hoverable();

    @NotNull
    String icon();

    @NotNull
    String inlinediv();

    @NotNull
    String item();

    /**
     * item and item-selected are two different selectors; only the hyphenated one needs ClassName.
     */
    @NotNull
    @ClassName("item-selected")
    String itemSelected();

    //Controls
    @NotNull
    String requiredLabel();

    @NotNull
    String helpCursor();

    @NotNull
    String link();

    @NotNull
    String legendStyle();

    @NotNull
    String mediumInput();

    //Dropdown menus

    @NotNull
    String menuPopupBottomCenter();

    @NotNull
    String menuPopupBottomLeftInner();

    @NotNull
    String menuPopupBottomRightInner();

    @NotNull
    String menuPopupMiddleLeft();

    @NotNull
    String menuBorder();

    @NotNull
    String menuPopupMiddleRight();

    @NotNull
    String menuPopupTopCenter();

    @NotNull
    String menuPopupTopLeftInner();

    @NotNull
    String menuPopupTopRightInner();

    @NotNull
    String middleCenter();

    @NotNull
    String middleLeft();

    @NotNull
    String middleRight();

    @NotNull
    String narrowInput();

    @NotNull
    String nestedSheet();

    String no_underline();

    @NotNull
    String noDisplay();

    @NotNull
    String oddRow();

    @NotNull
    String pageHeader();

    @NotNull
    String propertiesTab();

    @NotNull
    String radioLabel();

    @NotNull
    String reportTableHeader();

    @NotNull
    String reportTableRow();

    /**
     * requiredLabelStyle is a selector of its own, separate from requiredLabel and
     * formBuilder-requiredLabel, so each needs its own method.
     */
    @NotNull
    String requiredLabelStyle();

    @NotNull
    String rowShade();

    @NotNull
    String smallButton();

    @NotNull
    String spacedTable();

    @NotNull
    String suggestPopupBottomLeftInner();

    @NotNull
    String suggestPopupBottomRightInner();

    @NotNull
    String suggestPopupContent();

    @NotNull
    String suggestPopupTopLeftInner();

    @NotNull
    String suggestPopupTopRightInner();
    
    //Tabs

    @NotNull
    String tabMiddleCenter();

    @NotNull
    String tabMiddleLeft();

    @NotNull
    String tabMiddleLeftInner();

    @NotNull
    String tabMiddleRight();

    @NotNull
    String tabMiddleRightInner();

    @NotNull
    String tabTopCenter();

    @NotNull
    String tabTopLeft();

    @NotNull
    String tabTopRight();

    /**
     * The selector VerticalTabPanelRight starts with a capital letter, so the method keeps that
     * spelling.
     */
    @NotNull
    String VerticalTabPanelRight();

    @NotNull
    String textAreaLabel();

    @NotNull
    String textEntryLabel();

    @NotNull
    String topCenter();

    @NotNull
    String topLeft();

    @NotNull
    String topRight();

    @NotNull
    String whiteBackground();

    @NotNull
    String wideForm();

    @NotNull
    String wideForm_diagnostic();

    @NotNull
    String wideFormBuilder();

    @NotNull
    String wideInput();

}
