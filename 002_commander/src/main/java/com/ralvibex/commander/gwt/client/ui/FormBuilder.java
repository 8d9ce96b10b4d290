/*
 * Contract for a form table whose rows are built from property definitions or from fields the
 * caller supplies, with values then read and written by property name. Definitions can come as a
 * PropertySheet, a single Property or XML. Credential rows are reached through getCredential,
 * getCredentialIds and the setCredential methods. The two constants hold the messages for a
 * missing required value and for a password and retype that differ.
 */
package com.ralvibex.commander.gwt.client.ui;

import com.ralvibex.commander.client.domain.Property;
import com.ralvibex.commander.client.domain.PropertySheet;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.IsWidget;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface FormBuilder extends FormTable {
    /**
     * Interface fields are implicitly public static final, so these strings are constants shared
     * by every implementation.
     */
    final String MISSING_REQUIRED_ERROR_MESSAGE = "This field is required.";
    final String PASSWORD_MISSMATCH_ERROR_MESSAGE = "Password and retyped password do not match.";

    void addRow(final boolean required, final String caption, final @Nullable String description, final String componentType, final @Nullable String propertyName, final HasValue<String> field);

    void addRowsWithPropertySheet(final PropertySheet propertySheet);

    void addRowsWithXml(final String propertySheetXml);
    /**
     * Accepts any IsWidget as the field, while addRow needs a HasValue<String>.
     */
    void addRowWidget(final boolean required, final String caption, final @Nullable String description, final String componentType, final @Nullable String propertyName, final IsWidget field);

    void addRowWithProperty(final Property formElement);

    HasValue<String> addRowWithXml(final String formElementXML, @Nullable final HasValue<String> value);

    IsWidget addRowWithXmlWidget(final String xml, @Nullable final IsWidget field);

    boolean validate();

    CredentialEditor getCredential(final @NonNls String propertyName);

    Collection<String> getCredentialIds();

    boolean getPropertyRequired(final String propertyName);

    String getValue(final @NonNls String propertyName);

    Map<String,String> getValues();


    void setCredentialPassword(final String propertyName, final String password);

    void setCredentialRetypePassword(final String propertyName, final String retypePassword);

    void setCredentialUsername(final String propertyName, final String username);

    void setPropertyRequired(final @NonNls String name, final boolean required);

    void setValue(final @NonNls String propertyName, final @NonNls String value);

    void setValues(final PropertySheet aPropertySheet);

    void setValues(final Map<String, String> aPropertyMap, boolean clearAll);
}
