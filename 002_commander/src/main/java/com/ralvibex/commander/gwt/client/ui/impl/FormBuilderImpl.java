/*
 * Builds a three-column GWT form (label, input widget, required marker) on top of FormTableImpl,
 * with one row per property name. Rows come from caller-supplied widgets, from a PropertySheet, or
 * from an XML form definition. XML elements pass through parseFormDefinition and createFormElement
 * into a FormBuilderRow, then into addRow, which places the widgets, styles the cells and applies
 * the default value. Three sets keyed by row id record every input row, the required rows and the
 * credential rows. validate, getValues and the credential accessors read these sets, and removeRow
 * and removeAllRows keep them in step with the table.
 */
package com.ralvibex.commander.gwt.client.ui.impl;

import com.ralvibex.commander.client.domain.Property;
import com.ralvibex.commander.client.domain.PropertySheet;
import com.ralvibex.commander.client.util.StringUtil;
import com.ralvibex.commander.gwt.client.ui.BundledStyles;
import com.ralvibex.commander.gwt.client.ui.CredentialEditor;
import com.ralvibex.commander.gwt.client.ui.CustomValueCheckBox;
import com.ralvibex.commander.gwt.client.ui.FormBuilder;
import com.ralvibex.commander.gwt.client.ui.FormTable;
import com.ralvibex.commander.gwt.client.ui.HasWidget;
import com.ralvibex.commander.gwt.client.ui.RadioButtonGroup;
import com.ralvibex.commander.gwt.client.ui.UIFactory;
import com.ralvibex.commander.gwt.client.ui.ValuedListBox;
import com.ralvibex.commander.gwt.client.util.WidgetUtil;
import com.ralvibex.commander.gwt.client.util.XmlUtil;
import com.google.common.base.Objects;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.TakesValue;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasName;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.impl.DOMParseException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FormBuilderImpl extends FormTableImpl implements FormBuilder {

    /**
     * Column indexes within an input row. addRow places the label, the input widget and an empty
     * marker label in this order, so index 2 of getRow(...) is the marker that setPropertyRequired
     * fills in.
     */
    public static final int LABEL_COLUMN = 0;
    public static final int INPUT_WIDGET_COLUMN = 1;
    public static final int REQUIRED_MARKER_COLUMN = 2;
    /**
     * Text shown in the marker column of a required row.
     */
    public static final String REQUIRED_LABEL = "Required";
    /**
     * Property name that addRowWithProperty gives a TextArea instead of a TextBox.
     */
    @NonNls
    public static final String DESCRIPTION = "description";
    @NonNls
    public static final String FORMEDITOR = "editor";
    @NonNls
    public static final String FORMELEMENT = "formElement";
    @NonNls
    public static final String FORMNAMESPACE = "urn:ui:com.ralvibex.commander.gwt.uibinder";
    /**
     * Codes carried in FormBuilderRow details. addRow uses the first two to draw widget-less
     * header and spacer rows. It uses the third to keep a text area's visible line count instead
     * of resetting it to 4. Zero means none of these.
     */
    public static final int DETAIL_IS_HEADER = 1;
    public static final int DETAIL_IS_SPACER = 2;
    public static final int DETAIL_IS_EXPLICIT_NUMROWS = 3;
    /**
     * Values of the type element that createFormElement recognises. An empty type yields a hidden
     * text box, and any other unknown type yields a text box with an error message.
     */
    @NonNls
    public static final String ENTRY = "entry";
    @NonNls
    public static final String TEXTAREA = "textarea";
    @NonNls
    public static final String CHECKBOX = "checkbox";
    @NonNls
    public static final String SELECT = "select";
    @NonNls
    public static final String RADIO = "radio";
    @NonNls
    public static final String CREDENTIAL = "credential";
    /**
     * Child names read for a credential element and passed on to the credential editor as its
     * labels.
     */
    @NonNls
    public static final String CREDENTIAL_TYPE = "credentialType";
    @NonNls
    public static final String KEY_LABEL = "keyLabel";
    @NonNls
    public static final String USERNAME_LABEL = "userNameLabel";
    @NonNls
    public static final String PASSWORD_LABEL = "passwordLabel";
    @NonNls
    public static final String RETYPE_PASSWORD_LABEL = "retypePasswordLabel";
    @NonNls
    public static final String HEADER = "header";
    @NonNls
    public static final String SPACER = "spacer";
    /**
     * Type for a row whose widget is supplied by the caller of addRowWithXml or
     * addRowWithXmlWidget.
     */
    @NonNls
    public static final String WIDGET = "widget";
    /**
     * Child names of a formElement read by parseFormDefinition. Required and configurable count as
     * true only when their value is exactly "1".
     */
    public static final String LABEL = "label";
    public static final String PROPERTY = "property";
    @NonNls
    public static final String DOCUMENTATION = "documentation";
    public static final String TYPE = "type";
    @NonNls
    public static final String CHECKEDVALUE = "checkedValue";
    @NonNls
    public static final String UNCHECKEDVALUE = "uncheckedValue";
    @NonNls
    public static final String INITIALLYCHECKED = "initiallyChecked";
    @NonNls
    public static final String OPTION = "option";
    @NonNls
    public static final String NUMROWS = "numRows";
    public static final String VALUE = "value";
    public static final String REQUIRED = "required";
    @NonNls
    public static final String CONFIGURABLE = "configurable";
    /**
     * Child names inside each option of a select or radio element; OPTIONVALUE and VALUE name the
     * same element "value".
     */
    public static final String OPTIONNAME = "name";
    public static final String OPTIONVALUE = "value";
    /**
     * Ids of required rows. setPropertyRequired adds and removes them, and validate checks each
     * one for an empty value.
     */
    private final Collection<String> m_requiredFields = new HashSet<String>();
    /**
     * Ids of every input row added through addRow, used by getValues; header and spacer rows are
     * not recorded.
     */
    private final Collection<String> m_allFields = new HashSet<String>();
    /**
     * Ids of rows whose widget is a CredentialEditor, filled by setWidgetId. Its size also numbers
     * the editor ids.
     */
    protected final Set<String> m_credentialFields = new HashSet<String>();
    protected UIFactory m_uiFactory;
    @NotNull
    private final BundledStyles m_styles;

    public FormBuilderImpl(UIFactory uiFactory) {
        this(uiFactory, "");
    }

    public FormBuilderImpl(UIFactory uiFactory, String idPrefix) {
        this(uiFactory, idPrefix, null);
    }

    /**
     * Styles are injected before any row is built so the style names used by addRow take effect.
     * When formDefinitionXml is given, its rows are added at once, so an invalid definition makes
     * this constructor throw the IllegalArgumentException from parseFormDefinitionXml.
     */
    public FormBuilderImpl(UIFactory uiFactory, String idPrefix, @Nullable String formDefinitionXml) {
        super(idPrefix, FormTable.ErrorRowLocation.SECOND);
        m_uiFactory = uiFactory;
        m_styles = m_uiFactory.getBundledResources().css();
        m_styles.ensureInjected();
        setColumnHorizontalAlignment(LABEL_COLUMN, HasHorizontalAlignment.ALIGN_RIGHT);
        if (formDefinitionXml != null)
            addRowsWithXml(formDefinitionXml);

    }

    /**
     * The widget must also implement IsWidget; the cast fails otherwise.
     */
    @Override
    public void addRow(boolean isRequired, String label, @Nullable String description, String propertyName,
    		@Nullable String defaultValue, HasValue<String> widget) {
        addRowWidget(isRequired, label, description, propertyName, defaultValue, (IsWidget) widget);
    }

    /**
     * Each property becomes a plain text row, in the iteration order of the sheet's property map.
     */
    @Override
    public void addRowsWithPropertySheet(@NotNull PropertySheet propertySheet) {
        Map<String, Property> properties = propertySheet.getProperties();
        for (Property property : properties.values()) {
            addRowWithProperty(property);
        }
    }

    /**
     * Details of 0 mean an ordinary input row with no header, spacer or explicit line count.
     */
    @Override
    public void addRowWidget(boolean isRequired, String label, String description, String propertyName,
                             String defaultValue, IsWidget widget) {
        addRow(isRequired, label, description, propertyName, defaultValue, 0, widget);
    }

    /**
     * The row is never required, and its label is the name with a colon, e.g. property "timeout"
     * gets label "timeout:". A "description" property gets a multi-line TextArea, which addRow
     * then sets to 4 visible lines because details is 0.
     */
    @Override
    public void addRowWithProperty(@NotNull Property property) {
        String propertyName = property.getName();
        String description = property.getDescription();
        String value = property.getValue();
        Widget widget;
        if (DESCRIPTION.equals(propertyName)) {
            widget = new TextArea();
        }
        else {
            widget = new TextBox();
        }
        addRowWidget(false, propertyName + ":", description, propertyName, value, (IsWidget) widget);
    }

    /**
     * The returned widget is cast back to HasValue, so the element must produce a widget that
     * implements it.
     */
    @Override
    public HasValue<String> addRowWithXml(String formElementXml, @Nullable HasValue<String> widget) {
        return (HasValue<String>) addRowWithXmlWidget(formElementXml, (IsWidget) widget);
    }

    /**
     * Only the first formElement in the XML is used. A null return means parseFormDefinition
     * produced no row: either the element had no property, or it was configurable and a row with
     * that property already exists. Its message in errorBuffer is not passed on. A row whose
     * widget fell back to a text box is still added, and its message is shown as the row's error.
     */
    @Override
    public @Nullable IsWidget addRowWithXmlWidget(String formElementXml, @Nullable IsWidget widget) {
        List<Node> nodes = XmlUtil.getFormElementsFromCustomFormXML(formElementXml);
        if (nodes.isEmpty()) {
            String error = "XML parsing returned no nodes from \"";
            error += formElementXml;
            error += "\"!";
            throw new IllegalArgumentException(error);
        }
        StringBuilder errorBuffer = new StringBuilder();
        FormBuilderRow row = parseFormDefinition(nodes.get(0), errorBuffer, widget);
        if (row == null) {
            return null;
        }
        // The row is added before its error is set so that the row id exists in the table.
        addRow(row);
        if (!StringUtil.isEmpty(row.getErrorMessage())) {
            setErrorMessage(row.getProperty(), row.getErrorMessage());
        }
        return row.getWidget();
    }

    /**
     * Rows are added in document order because parseFormDefinitionXml returns a LinkedHashMap. If
     * two elements share a property, the map keeps the later element at the earlier one's
     * position, so only one row is added.
     */
    @Override
    public void addRowsWithXml(String formDefinitionXml) {
        for (FormBuilderRow row : parseFormDefinitionXml(formDefinitionXml).values()) {
            addRow(row);
            if (!StringUtil.isEmpty(row.getErrorMessage())) {
                setErrorMessage(row.getProperty(), row.getErrorMessage());
            }
        }
    }

    /**
     * The three id sets are cleared with the table so that getValues and validate do not look up
     * removed rows.
     */
    @Override
    public void removeAllRows() {
        super.removeAllRows();
        m_allFields.clear();
        m_requiredFields.clear();
        m_credentialFields.clear();
    }

    @Override
    public void removeRow(String rowId) {
        super.removeRow(rowId);
        m_allFields.remove(rowId);
        m_requiredFields.remove(rowId);
        m_credentialFields.remove(rowId);
    }

    /**
     * Clears earlier errors first, then checks every required row and every credential row. All
     * failures are reported at once, and the method returns false if any failed. Only the first
     * failing required row visited, in set iteration order, can receive focus; if that widget is
     * not Focusable, no later one is focused.
     */
    @Override
    public boolean validate() {
        clearAllErrors();
        boolean success = true;
        for (String fieldName : m_requiredFields) {
            Widget w = getWidget(fieldName, INPUT_WIDGET_COLUMN);
            if (isEmpty(w)) {
                if (success && w instanceof Focusable) {
                    ((Focusable) w).setFocus(true);
                }
                setErrorMessage(fieldName, "This field is required.");
                success = false;
            }
        }
        // A credential row fails only when a password is entered and the retyped password differs;
        // an empty password is not checked here.
        for (String credentialField : m_credentialFields) {
            Widget widget = getWidget(credentialField, INPUT_WIDGET_COLUMN);
            if (widget instanceof CredentialEditor) {
                CredentialEditor credential = (CredentialEditor) widget;
                String password = credential.getPassword();
                if (!StringUtil.isEmpty(password)) {
                    if (!password.equals(credential.getRetypePassword())) {
                        setErrorMessage(credentialField, "Password and retyped password do not match.");
                        success = false;
                    }
                }
            }
        }
        return success;
    }

    /**
     * Turns one parsed formElement into a FormBuilderRow without touching the table. It picks the
     * widget by type, and for select and radio it may replace defaultValue, which the returned row
     * carries to addRow. Conversion problems are not thrown: they are kept in the row's error
     * message, and the widget falls back to a TextBox.
     */
    protected FormBuilderRow createFormElement(Node xmlNode, @NonNls @NotNull String type,
    		String label, String property, String description, String defaultValue, boolean required,
    		@Nullable IsWidget formWidget) {
    	IsWidget o = formWidget;
        StringBuilder errorMessage = new StringBuilder();
        int details = 0;
        boolean hidden = false;
        // Headers and spacers have no widget, which tells addRow to draw them from details.
        if (HEADER.equals(type)) {
            o = null;
            details = DETAIL_IS_HEADER;
        }
        else if (SPACER.equals(type)) {
            o = null;
            details = DETAIL_IS_SPACER;
        }
        else if (TEXTAREA.equals(type)) {
            // A text area always gets details DETAIL_IS_EXPLICIT_NUMROWS, so addRow keeps its line
            // count. numRows "10" gives 10 visible lines, while a missing, zero, negative or
            // non-numeric value leaves the 4 set here.
            TextArea t;
            o = t = new TextArea();
            String numRows = XmlUtil.getNodeValueByName(xmlNode, NUMROWS);
            t.setVisibleLines(4);
            details = DETAIL_IS_EXPLICIT_NUMROWS;
            try {
                if (!StringUtil.isEmpty(numRows)) {
                    int r = Integer.parseInt(numRows);
                    if (r > 0) {
                        t.setVisibleLines(r);
                        details = DETAIL_IS_EXPLICIT_NUMROWS;
                    }
                }
            }
            catch (NumberFormatException e) {
                // Ignore
            }
        }
        else if (CHECKBOX.equals(type)) {
            // A non-empty defaultValue decides the initial state and must equal the checked or
            // unchecked value. For example, with values "yes" and "no", a default of "maybe"
            // throws inside the try, and the row becomes a TextBox with an error. Without a
            // default, initiallyChecked "1" checks the box and any other non-empty value unchecks
            // it.
            try {
                String checkedValue = XmlUtil.getNodeValueByName(xmlNode, CHECKEDVALUE);
                String uncheckedValue = XmlUtil.getNodeValueByName(xmlNode, UNCHECKEDVALUE);
                String initiallyChecked = XmlUtil.getNodeValueByName(xmlNode, INITIALLYCHECKED);
                CustomValueCheckBox cb = m_uiFactory.createCustomValueCheckBox(checkedValue, uncheckedValue);
                if (!(StringUtil.isEmpty(defaultValue))) {
                    if (Objects.equal(defaultValue, checkedValue)) {
                        cb.setInitiallyChecked(true);
                    }
                    else if (Objects.equal(defaultValue, uncheckedValue)) {
                        cb.setInitiallyChecked(false);
                    }
                    else {
                        throw new Exception("The defaultValue for checkbox \"" + property + "\" does not match the checkedValue or " +
                                "the uncheckedValue.");
                    }
                }
                else if (!StringUtil.isEmpty(initiallyChecked)) {
                    cb.setInitiallyChecked("1".equals(initiallyChecked));
                }
                o = cb;
            }
            catch (Exception e) {
                errorMessage.append(e.getMessage()).append(" Reverting to text entry box.");
                o = new TextBox();
            }
        }
        else if (SELECT.equals(type)) {
            // An optional select with no default starts with a blank item so that nothing is
            // chosen. A required select with no default takes the first option's value as its
            // default; e.g. options "A"/"a" and "B"/"b" give default "a".
            ValuedListBox lb = m_uiFactory.createValuedListBox();
            List<Node> optionList = XmlUtil.getNodesByName(xmlNode, OPTION);
            if (StringUtil.isEmpty(defaultValue) && !required) {
                lb.addItem("", "");
            }
            boolean isDefaultValueSet = false;
            for (Node option : optionList) {
                String optName = XmlUtil.getNodeValueByName(option, OPTIONNAME);
                String optValue = XmlUtil.getNodeValueByName(option, OPTIONVALUE);
                lb.addItem(optName, optValue);
                if (StringUtil.isEmpty(defaultValue) && required && !isDefaultValueSet) {
                    defaultValue = optValue;
                    isDefaultValueSet = true;
                }
            }
            o = lb;
        }
        else if (RADIO.equals(type)) {
            // The group receives the default as given, before the loop. A default taken from the
            // first option for a required group only reaches the widget later, through the row.
            // There is no flag as in select, so an option with an empty value lets the next
            // option's value be taken.
            RadioButtonGroup radioGroup = m_uiFactory.createRadioButtonGroup(property);
            radioGroup.setDefaultValue(defaultValue);
            List<Node> optionList = XmlUtil.getNodesByName(xmlNode, OPTION);
            for (Node option : optionList) {
                String optName = XmlUtil.getNodeValueByName(option, OPTIONNAME);
                String optValue = XmlUtil.getNodeValueByName(option, OPTIONVALUE);
                radioGroup.addRadio(optName, optValue);
                if (StringUtil.isEmpty(defaultValue) && required) {
                    defaultValue = optValue;
                }
            }
            o = radioGroup;
        }
        else if (CREDENTIAL.equals(type)) {
            // The labels are read as given and passed to the editor; setWidgetId later records the
            // row as a credential row.
            String credentialType = XmlUtil.getNodeValueByName(xmlNode, CREDENTIAL_TYPE);
            String keyLabel = XmlUtil.getNodeValueByName(xmlNode, KEY_LABEL);
            String userNameLabel = XmlUtil.getNodeValueByName(xmlNode, USERNAME_LABEL);
            String passwordLabel = XmlUtil.getNodeValueByName(xmlNode, PASSWORD_LABEL);
            String retypePasswordLabel = XmlUtil.getNodeValueByName(xmlNode, RETYPE_PASSWORD_LABEL);
            CredentialEditor editor = m_uiFactory.createCredentialEditor(credentialType);
            editor.setKeyLabel(keyLabel);
            editor.setUsernameLabel(userNameLabel);
            editor.setPasswordLabel(passwordLabel);
            editor.setRetypePasswordLabel(retypePasswordLabel);
            o = editor;
        }
        else if (ENTRY.equals(type)) {
            o = new TextBox();
        }
        else if (WIDGET.equals(type)) {
            // The widget has been supplied by the caller.
        }
        // An empty type gets a hidden text entry box.
        else if (type.isEmpty()) {
            // The value of this hidden box is still recorded in m_allFields and so appears in
            // getValues, and a non-empty default is still applied to it.
            o = new TextBox();
            hidden = true;
        }
        else {
            // An unknown type does not stop parsing; the row is still added with this message as
            // its error.
            errorMessage.append("Unexpected formElement type \"").append(type).append("\". Reverting to text entry box.");
            o = new TextBox();
        }
        // For type widget, o is still the caller's formWidget, which may be null; with details 0,
        // addRow then adds nothing to the table.
        return new FormBuilderRow(required, label, description, property, defaultValue,
                errorMessage.toString(), details, o,hidden);
    }

    /**
     * Hiding must follow adding, since setRowVisible looks up the row by its property.
     */
    void addRow(@NotNull FormBuilderRow row) {
        IsWidget widget = row.getWidget();
        addRow(row.isRequired(), row.getLabel(), row.getDescription(), row.getProperty(),
                row.getDefaultValue(), row.getDetails(), widget);
        if (row.isHidden()) {
            setRowVisible(row.getProperty(), false);
        }
    }

    /**
     * With no widget, details selects a header row (label plus sanitized description) or a spacer;
     * any other details value with a null widget matches no case and adds nothing. Otherwise it
     * builds the label, input and marker row, styles it, records the field and applies a non-empty
     * default.
     */
    void addRow(boolean isRequired, String label, String description, String propertyName, String defaultValue, int details, @Nullable IsWidget isWidget) {
		if (isWidget == null) {
			Label text = new Label(label);
			switch(details) {
				case DETAIL_IS_HEADER :
                    text.addStyleName(m_styles.formBuilderHeader());
					// The description is run through SimpleHtmlSanitizer before it is shown as
					// HTML; a null description gives an empty HTML cell.
					addRow(propertyName, text, description == null ? new HTML()
                        : new HTML(SimpleHtmlSanitizer.sanitizeHtml(description)));
                    addRowStyleName(propertyName, 0, m_styles.formBuilderHeader());
                    setStyleName(propertyName, 0, m_styles.formBuilderHeader());
                    setStyleName(propertyName, 1, m_styles.formBuilderSubheader());
					// m_rowInd from the row map is the table row index that the flex cell
					// formatter needs. The header text is left-aligned, overriding the column's
					// right alignment set in the constructor.
					getTable().getFlexCellFormatter().setHorizontalAlignment(getRowMap().get(propertyName).m_rowInd, 0,
                        HasHorizontalAlignment.ALIGN_LEFT);
					break;
				case DETAIL_IS_SPACER :
					text.addStyleName(m_styles.formBuilderSpacer());
					addRow(propertyName, text);
                    addRowStyleName(propertyName, 0, m_styles.formBuilderSpacer());
					setStyleName(propertyName, 0, m_styles.formBuilderSpacer());
					int rowIndex = getRowMap().get(propertyName).m_rowInd;
					// The spacer label spans the label and input columns and is centered.
					getTable().getFlexCellFormatter().setColSpan(rowIndex, 0, 2);
					getTable().getFlexCellFormatter()
							.setHorizontalAlignment(rowIndex, 0, HasHorizontalAlignment.ALIGN_CENTER);
					break;
			}
		}
        else {
            Widget widget;
            // HasWidget is tested before asWidget so a wrapper can hand over its inner widget. The
            // original isWidget, not the resolved widget, is what receives the default value
            // below.
            if (isWidget instanceof Widget) {
                widget = (Widget) isWidget;
            }
            else if (isWidget instanceof HasWidget) {
                widget = ((HasWidget) isWidget).getWidget();
            }
            else if (isWidget instanceof IsWidget) {
                widget = isWidget.asWidget();
            }
            else {
                throw new UnsupportedOperationException("Unable to cast " + propertyName + " form element to widget");
            }
            Label lbl = new Label(label);
            lbl.setWordWrap(false);

            // Empty marker label in REQUIRED_MARKER_COLUMN; setPropertyRequired fills in its text,
            // so it must exist before that call.
            Label required = new Label();
            addRow(propertyName, lbl, widget, required);

            setStyleName(propertyName, 0, LABEL_COLUMN, m_styles.formLabel());
            setStyleName(propertyName, 0, INPUT_WIDGET_COLUMN,
                m_styles.formValue());
            setWidgetAlignment(propertyName, widget);

            if (isRequired) {
                setPropertyRequired(propertyName, true);
            }
            // Text areas get 50 columns; 4 visible lines are set only when no explicit count came
            // from the XML.
            if (widget instanceof TextArea) {
                TextArea textArea = (TextArea) widget;
                textArea.setCharacterWidth(50);
                if (details != DETAIL_IS_EXPLICIT_NUMROWS) {
                    textArea.setVisibleLines(4);
                }
            }
            // Records credential rows in m_credentialFields and gives their editor an id.
            setWidgetId(propertyName, widget);
            if (widget instanceof HasName) {
                ((HasName) widget).setName(propertyName);
            }
            // An empty default is not applied, so the widget keeps its own initial value, such as
            // a checkbox's initiallyChecked state.
            if (!StringUtil.isEmpty(defaultValue)) {
                if (isWidget instanceof TakesValue) {
                    ((TakesValue) isWidget).setValue(defaultValue);
                }
            }
            // Only input rows reach m_allFields, so getValues never reports header or spacer rows.
            m_allFields.add(propertyName);
            addInlineHelpRow(propertyName, description, lbl);
        }
	}

    /**
     * Reads one formElement's children by name and hands them to createFormElement. It returns
     * null when property is empty, appending a message to errorBuffer. It also returns null,
     * adding no message, when the element is configurable and the table already has a row for its
     * property. A missing label falls back to the property name.
     */
    @Nullable
    FormBuilderRow parseFormDefinition(Node n, @NotNull StringBuilder errorBuffer, IsWidget widget) {
        String type = XmlUtil.getNodeValueByName(n, TYPE);
        String label = XmlUtil.getNodeValueByName(n, LABEL);
        String property = XmlUtil.getNodeValueByName(n, PROPERTY);
        String description = XmlUtil.getNodeValueByName(n, DOCUMENTATION);
        String defaultValue = XmlUtil.getNodeValueByName(n, VALUE);
        String required = XmlUtil.getNodeValueByName(n, REQUIRED);
        String configurable = XmlUtil.getNodeValueByName(n, CONFIGURABLE);
        boolean isConfigurable = "1".equals(configurable);
        boolean isRequired = "1".equals(required);

        if (StringUtil.isEmpty(property)) {
            errorBuffer.append("\"property\" element is not specified for a formElement with type \"");
            errorBuffer.append(type);
            errorBuffer.append("\".\n");
            return null;
        }
        if (StringUtil.isEmpty(label)) {
            label = property;
        }

        // The check uses rows already in the table, not rows parsed earlier from the same
        // definition.
        if (isConfigurable) {
            // Skip configurable elements whose property already has a row.
            if (getRow(property) != null) {
                return null;
            }
        }
        return createFormElement(n, type, label, property, description, defaultValue, isRequired, widget);
    }

    /**
     * Parses a whole form definition into rows keyed by property, in document order. Errors from
     * malformed XML and from elements without a property are collected in one buffer. After all
     * elements are read, they are thrown together as one IllegalArgumentException, so nothing is
     * returned when any occurred. Per-row problems, such as an unknown type, stay in the rows
     * instead.
     */
    @NotNull
	Map<String, FormBuilderRow> parseFormDefinitionXml(String formDefinitionXml) {
		Map<String, FormBuilderRow> rows = new LinkedHashMap<String, FormBuilderRow>();
		List<Node> nodeList = null;
		StringBuilder errorBuffer = new StringBuilder();
		try {
			nodeList = XmlUtil.getFormElementsFromCustomFormXML(formDefinitionXml);
		} catch (DOMParseException e) {
			errorBuffer.append("Invalid xml spec. Be sure every element is closed exactly once.\n");
		}
		if (nodeList != null) {
			for (Node n : nodeList) {
				FormBuilderRow row = parseFormDefinition(n, errorBuffer, null);
				if (row == null) {
					continue;
				}
				rows.put(row.getProperty(), row);
			}
		}
		String errors = errorBuffer.toString();
		if (!errors.isEmpty()) {
			throw new IllegalArgumentException(errors);
		}
		return rows;
	}

    /**
     * The cast fails if the row's input widget is not a CredentialEditor.
     */
    @Override
    @NotNull
    public CredentialEditor getCredential(String credentialId) {
        return (CredentialEditor) getWidget(credentialId, INPUT_WIDGET_COLUMN);
    }

    /**
     * Returns the live id set, not a copy, so it changes as rows are added or removed.
     */
    @Override
    @NotNull
    public Collection<String> getCredentialIds() {
        return m_credentialFields;
    }

    @Override
    public boolean getPropertyRequired(String propertyName) {
        return m_requiredFields.contains(propertyName);
    }

    @NotNull
    BundledStyles getStyles() {
        return m_styles;
    }

    /**
     * Returns null when the row is missing or its widget does not implement HasValue.
     */
    @Override
    public String getValue(String propertyName) {
        Widget widget = getWidget(propertyName, INPUT_WIDGET_COLUMN);
        if (widget instanceof HasValue) {
            return ((HasValue<String>) widget).getValue();
        }
        return null;
    }

    /**
     * Keys come out sorted by name through the TreeMap; rows without a HasValue widget map to
     * null.
     */
    @Override
    @NotNull
    public Map<String, String> getValues() {
        Map<String, String> result = new TreeMap<String, String>();
        for (String fieldName : m_allFields) {
            result.put(fieldName, getValue(fieldName));
        }
        return result;
    }

    /**
     * Decides emptiness for validate by widget kind. A credential counts its user name only, and a
     * list box its selected item's text, so the blank item added for an optional select counts as
     * empty. An empty radio value counts as not empty unless the group accepts the empty string,
     * in which case it counts as empty.
     */
    public boolean isEmpty(Widget w) {
    	String value = WidgetUtil.getStringValue(w);
    	if (w instanceof CredentialEditor) {
        	value = ((CredentialEditor) w).getUsername();
        }
    	if (w instanceof RadioButtonGroup &&
    			StringUtil.isEmpty(value) &&
    			!((RadioButtonGroup) w).isEmptyStringValid()) {
    		return false;
    	}
    	else if (w instanceof ValuedListBox) {
    		ListBox listBox = (ListBox) w;
    		return StringUtil.isEmpty(listBox.getItemText(listBox.getSelectedIndex()));
    	}
        return StringUtil.isEmpty(value);
    }

    /**
     * The cast happens before the null check, so a non-credential widget throws, while a missing
     * row is ignored.
     */
    @Override
    public void setCredentialPassword(String credentialId, String password) {
        CredentialEditor cred = (CredentialEditor) getWidget(credentialId, INPUT_WIDGET_COLUMN);
        if (cred != null) {
            cred.setPassword(password);
        }
    }

    @Override
    public void setCredentialRetypePassword(String credentialId, String retypePassword) {
        CredentialEditor cred = (CredentialEditor) getWidget(credentialId, INPUT_WIDGET_COLUMN);
        if (cred != null) {
            cred.setRetypePassword(retypePassword);
        }
    }

    /**
     * Unlike the password setters, this one ignores a non-credential widget instead of failing on
     * a cast.
     */
    @Override
    public void setCredentialUsername(String credentialId, String username) {
        Widget cred = getWidget(credentialId, INPUT_WIDGET_COLUMN);
        if (cred != null && cred instanceof CredentialEditor) {
            ((CredentialEditor) cred).setUsername(username);
        }
    }

    /**
     * Every error set through this class, including those from validate and from XML rows, gets an
     * error row indent of 1.
     */
    @Override
    public void setErrorMessage(String rowId, String msg) {
        super.setErrorMessage(rowId, msg);
        setErrorRowIndent(rowId, 1);
    }

    /**
     * The row must exist and have a text widget in the marker column, as input rows built by
     * addRow do. Turning required off clears the text and the id but leaves the required style on
     * the marker.
     */
    @Override
    public void setPropertyRequired(String propertyName, boolean required) {
        List<Widget> widgets = getRow(propertyName);
        if (required) {
            ((HasText) widgets.get(REQUIRED_MARKER_COLUMN)).setText(REQUIRED_LABEL);
            widgets.get(REQUIRED_MARKER_COLUMN).addStyleName(m_styles.formBuilderRequiredLabel());
            m_requiredFields.add(propertyName);
        }
        else {
            ((HasText) widgets.get(REQUIRED_MARKER_COLUMN)).setText("");
            m_requiredFields.remove(propertyName);
        }
    }

    /**
     * Rows without a HasValue widget are ignored without error.
     */
    @Override
    public void setValue(String propertyName, String value) {
        Widget widget = getWidget(propertyName, INPUT_WIDGET_COLUMN);
        if (widget instanceof HasValue) {
            TakesValue<String> w = (HasValue<String>) widget;
            if (w != null) {
                w.setValue(value);
            }
        }
    }

    /**
     * For a checkbox, a value that is neither its checked nor its unchecked value sets an error
     * and replaces the input entry in the row list with a TextBox. The value is still passed to
     * the original widget afterwards.
     */
    protected void setValueForWidget(@NotNull TakesValue<String> widget, String rowId, String value) {
        if (widget instanceof CustomValueCheckBox) {
            CustomValueCheckBox cb = (CustomValueCheckBox) (Object) widget;
            String checkedValue = cb.getCheckedValue();
            String uncheckedValue = cb.getUncheckedValue();
            if (!Objects.equal(value, checkedValue) && !Objects.equal(value, uncheckedValue)) {
                setErrorMessage(rowId, "Cannot set the value for checkbox to \"" + value + "\" because it does not match " +
                        "either the checked or unchecked values.");
                getRow(rowId).set(INPUT_WIDGET_COLUMN, new TextBox());
            }
        }
        widget.setValue(value);
    }

    /**
     * Only properties that do not belong to a nested sheet are applied, and properties without a
     * matching row are ignored.
     */
    @Override
    public void setValues(@NotNull PropertySheet propertySheet) {
        Map<String, String> propertyMap = new HashMap<String, String>();
        for (Property property : propertySheet.getProperties().values()) {
            String propertyName = property.getName();
            String value = property.getValue();
            if (property.getPropertySheet() == null) {
                propertyMap.put(propertyName, value);
            }
        }
        setValues(propertyMap, true);
    }

    /**
     * Every entry is tried. IllegalArgumentExceptions from the setters, and missing rows unless
     * ignoreMismatches is set, are collected and thrown together at the end, so values set before
     * the throw stay set. Rows whose widget is not HasValue are skipped without error.
     */
    @Override
    public void setValues(@NotNull Map<String, String> values, boolean ignoreMismatches) {
        StringBuilder errorBuf = new StringBuilder();
        for (Map.Entry<String, String> mapEntry : values.entrySet()) {
            Widget widget = getWidget(mapEntry.getKey(), INPUT_WIDGET_COLUMN);
            if (widget == null || widget instanceof HasValue) {
                HasValue<String> w = (HasValue) widget;
                if (w != null) {
                    try {
                        setValueForWidget(w, mapEntry.getKey(), mapEntry.getValue());
                    }
                    catch(IllegalArgumentException e) {
                        errorBuf.append(e.getMessage());
                        errorBuf.append("\n");
                    }
                }
                else {
                    if (!ignoreMismatches) {
                        errorBuf.append("No row with id \"").append(mapEntry.getKey()).append("\" exists in the table.\n");
                    }
                }
            }
        }
        String errors = errorBuf.toString();
        if (!errors.isEmpty()) {
            throw new IllegalArgumentException(errors);
        }
    }

    /**
     * Reads the property elements of an XML property sheet. Only those without a propertySheetId
     * are applied, and unmatched names are ignored.
     */
    void setValues(Node propertySheet) {
        Map<String, String> propertyMap = new HashMap<String, String>();
        List<Node> propertyNodes = XmlUtil.getNodesByName(propertySheet, PROPERTY);
        for (Node propertyNode : propertyNodes) {
            String propertyName = XmlUtil.getNodeValueByName(propertyNode, "propertyName");
            String value = XmlUtil.getNodeValueByName(propertyNode, "value");
            String propertySheetId = XmlUtil.getNodeValueByName(propertyNode, "propertySheetId");
            if (StringUtil.isEmpty(propertySheetId)) {
                propertyMap.put(propertyName, value);
            }
        }
        setValues(propertyMap, true);
    }

    /**
     * Text areas, credential editors and radio groups get a top-aligned row. The label and marker
     * cells get the same style for the widget kind, each plus its own extra style.
     */
    protected void setWidgetAlignment(String propertyName, Widget widget) {
        if (widget instanceof TextArea ||
                widget instanceof CredentialEditor ||
                widget instanceof RadioButtonGroup) {
            setRowVerticalAlignment(propertyName, HasVerticalAlignment.ALIGN_TOP);
        }
        m_uiFactory.getBundledResources().css();
        String style;
        if (widget instanceof TextArea) {
            style = m_styles.formBuilderTextAreaLabel();
        }
        else if (widget instanceof RadioButtonGroup) {
            style = m_styles.formBuilderRadioLabel();
        }
        else if (widget instanceof ValuedListBox) {
            style = m_styles.formBuilderDropdownLabel();
        }
        else if (widget instanceof CustomValueCheckBox) {
            style = m_styles.formBuilderCheckboxLabel();
        }
        else {
            style = m_styles.formBuilderTextEntryLabel();
        }
        setStyleName(propertyName, LABEL_COLUMN, style);
        addStyleName(propertyName, LABEL_COLUMN, m_styles.formBuilderLabel());
        setStyleName(propertyName, REQUIRED_MARKER_COLUMN, style);
        addStyleName(propertyName, REQUIRED_MARKER_COLUMN, m_styles.formBuilderRequired());
    }

    /**
     * Credential editor ids use the count of credential rows; e.g. form id "deploy" with its
     * second credential row gives "deploy_cred2".
     */
    protected void setWidgetId(String propertyName, @NotNull Widget widget) {
        if (widget instanceof CredentialEditor) {
            m_credentialFields.add(propertyName);
            ((CredentialEditor) widget).setId(getId() + "_cred" + m_credentialFields.size());
        }
    }

    /**
     * Carries one parsed formElement from createFormElement to addRow: the widget, the details
     * code, the possibly adjusted default value, any conversion error message and whether the row
     * starts hidden. No method of the class changes its fields after construction.
     */
    public static class FormBuilderRow {

        boolean m_isRequired;
        boolean m_isHidden;
        String m_label;
        String m_description;
        String m_property;
        String m_defaultValue;
        /**
         * Empty when the element converted cleanly; callers test it with StringUtil.isEmpty before
         * setting a row error.
         */
        String m_errorMessage;
        int m_details;
        IsWidget m_widget;

        public FormBuilderRow(boolean isRequired, String label, String description, String property,
                              String defaultValue, String errorMessage, int details, IsWidget formWidget,
                              boolean isHidden) {
            m_isRequired = isRequired;
            m_label = label;
            m_description = description;
            m_property = property;
            m_defaultValue = defaultValue;
            m_errorMessage = errorMessage;
            m_details = details;
            m_widget = formWidget;
            m_isHidden=isHidden;
        }

        public String getDefaultValue() {
            return m_defaultValue;
        }

        public String getDescription() {
            return m_description;
        }

        public int getDetails() {
            return m_details;
        }

        public String getErrorMessage() {
            return m_errorMessage;
        }

        public String getLabel() {
            return m_label;
        }

        public String getProperty() {
            return m_property;
        }

        public IsWidget getWidget() {
            return m_widget;
        }

        public boolean isRequired() {
            return m_isRequired;
        }

        public boolean isHidden() {return m_isHidden;};
    }
}
