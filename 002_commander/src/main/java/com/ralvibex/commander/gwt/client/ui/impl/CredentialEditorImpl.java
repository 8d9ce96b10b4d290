/*
 * Builds a credential form as a four-row table for user name, password, retyped password and
 * private key, with a Hidden field that carries a separate form value. The constructor's type
 * string picks one of three layouts: key only, password only, or a choice between the two through
 * two radios in one group. One shared handler on both radios enables either the password boxes or
 * the key area and records which kind was chosen. The password getters read the password or key
 * text according to that recorded kind. A name or ID set on the editor is passed on to the inner
 * inputs with fixed suffixes.
 */
package com.ralvibex.commander.gwt.client.ui.impl;

import com.ralvibex.commander.gwt.client.ui.CredentialEditor;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CredentialEditorImpl
    extends Composite
    implements
        CredentialEditor
{

    /**
     * Default captions. The password and key captions serve both the radios and the plain labels
     * that replace the radios in single-type layouts.
     */
    static final String USERNAME_LABEL = "User Name:";
    static final String PASSWORD_LABEL = "Password:";
    static final String RETYPE_PASSWORD_LABEL = "Retype Password:";
    static final String KEY_LABEL = "Private Key:";
    static final String CREDENTIAL_TYPE_LABEL = "Credential Type:";

    private final FlexTable m_table;
    private final TextBox m_username;
    /**
     * Form value kept apart from the inputs; getValue, setValue and getName act on this field
     * alone.
     */
    private final Hidden m_value;
    private final PasswordTextBox m_password;
    private final PasswordTextBox m_retypePassword;
    private final RadioButton m_passwordRadio,m_keyRadio;
    private final TextArea m_key;
    private String m_id;
    private final ValueChangeHandlerImplementation m_vHandlerImplementation = new ValueChangeHandlerImplementation();
    /**
     * Starts as the constructor's type, but the radio handler overwrites it with PASSWORD or KEY.
     */
    private CredentialType m_credentialType;
    
    //labels
    private Label m_usernameLabel;
    private Label m_retypePasswordLabel;
    private Label m_passwordLabel;
    private Label m_keyLabel;

    /**************************************************************************
     * 
     * Public API
     * 
     **************************************************************************/
    public CredentialEditorImpl(String credentialtype) 
    {
        super();
        
        // Only the exact names of KEY and CHOOSE match here. Any other string, null included,
        // gives PASSWORD.
        if (CredentialType.KEY.getName().equals(credentialtype)) {
        	m_credentialType = CredentialType.KEY;
        }
        else if (CredentialType.CHOOSE.getName().equals(credentialtype)){
        	m_credentialType = CredentialType.CHOOSE;
        }
        else {
        	m_credentialType = CredentialType.PASSWORD;
        }
        
        m_value = new Hidden();
        m_table = new FlexTable();

        FlexTable.FlexCellFormatter fcf = m_table.getFlexCellFormatter();

        initWidget(m_table);

        m_usernameLabel = new Label(USERNAME_LABEL);
        m_table.setWidget(0, 0, m_usernameLabel);
        fcf.setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);

        m_username = new TextBox();
        m_table.setWidget(0, 1, m_username);

        m_passwordLabel = new Label(PASSWORD_LABEL);
        // Both radios use the group name auth_type, so checking one clears the other.
        m_passwordRadio = new RadioButton("auth_type", PASSWORD_LABEL);
        m_table.setWidget(1, 0, m_passwordRadio);
        fcf.setHorizontalAlignment(1, 0, HasHorizontalAlignment.ALIGN_RIGHT);

        m_password = new PasswordTextBox();
        m_table.setWidget(1, 1, m_password);

        m_retypePasswordLabel = new Label(RETYPE_PASSWORD_LABEL);
        m_table.setWidget(2, 0, m_retypePasswordLabel);
        fcf.setHorizontalAlignment(2, 0, HasHorizontalAlignment.ALIGN_RIGHT);

        m_retypePassword = new PasswordTextBox();
        m_table.setWidget(2, 1, m_retypePassword);

        m_keyLabel = new Label(KEY_LABEL);
        m_keyRadio = new RadioButton("auth_type", KEY_LABEL);
        m_table.setWidget(3, 0, m_keyRadio);
        fcf.setVerticalAlignment(3, 0, HasVerticalAlignment.ALIGN_TOP);
        fcf.setHorizontalAlignment(3, 0, HasHorizontalAlignment.ALIGN_RIGHT);

        m_key = new TextArea();
        m_key.setCharacterWidth(20);
        m_key.setVisibleLines(10);
        m_table.setWidget(3, 1, m_key);
        fcf.setVerticalAlignment(3, 1, HasVerticalAlignment.ALIGN_TOP);

        m_passwordRadio.addValueChangeHandler(m_vHandlerImplementation);
        m_keyRadio.addValueChangeHandler(m_vHandlerImplementation);

        // In the key-only layout the password rows are hidden. The key radio in cell (3,0) is
        // replaced by a plain label, because setWidget on a filled cell removes the widget already
        // there.
        if (m_credentialType == CredentialType.KEY){
        	m_retypePasswordLabel.setVisible(false);
        	m_passwordRadio.setVisible(false);
        	m_password.setVisible(false);
        	m_retypePassword.setVisible(false);
        	m_table.setWidget(3, 0,m_keyLabel) ;
        }
        else if (m_credentialType == CredentialType.PASSWORD) {
        	// In the password-only layout the key row is hidden and a plain label takes the
        	// password radio's cell. The radio is detached but was never hidden, so the isVisible
        	// checks in the password setters still pass.
        	m_keyRadio.setVisible(false);
        	m_key.setVisible(false);
        	m_table.setWidget(1, 0, m_passwordLabel);
        }

        // Only CHOOSE keeps both radios. Once the handler below has run, m_credentialType holds
        // PASSWORD, not CHOOSE.
        if (m_credentialType == CredentialType.CHOOSE){
        	// fireEvents is true, so the handler runs here. It disables the key area until the key
        	// radio is chosen.
        	m_passwordRadio.setValue(true,true);
        }
        
    }

    /**
     * These String handlers watch the hidden value and are separate from the Boolean events fired
     * by the radios.
     */
    public HandlerRegistration addValueChangeHandler(
            ValueChangeHandler<String> handler)
    {
        return addHandler(handler, ValueChangeEvent.getType());
    }

    /**
     * Maps CHOOSE to PASSWORD, so the result is always PASSWORD or KEY.
     */
    public CredentialType getCredentialType() {
    	if (m_credentialType != CredentialType.CHOOSE){
    		return m_credentialType ;
    	}
    	else {
    		return CredentialType.PASSWORD ;
    	}
    }
    
    /**
     * Package-private accessors like this one give code in this package the inner widgets.
     */
    Hidden getHiddenValue()
    {
        return m_value;
    }

    public String getId()
    {
        return m_id;
    }

    TextArea getKeyArea()
    {
        return m_key;
    }

    public String getName()
    {
        return m_value.getName();
    }

    /**
     * Follows the recorded type. With KEY, from a key-only editor or after the key radio was
     * picked, it returns the key text.
     */
    public String getPassword()
    {
        if (m_credentialType != CredentialType.KEY){
        	return m_password.getValue();
        }
        else{
        	// private key:
        	return m_key.getValue();
        }
    }

    PasswordTextBox getPasswordBox()
    {
        return m_password;
    }

    /**
     * With KEY it returns the same key text as getPassword, so the two always match there.
     */
    public String getRetypePassword()
    {
        if (m_credentialType != CredentialType.KEY){
        	return m_retypePassword.getValue();
        }
        else{
        	// private key:
        	return m_key.getValue();
        }
    }

    PasswordTextBox getRetypePasswordBox()
    {
        return m_retypePassword;
    }

    FlexTable getTable()
    {
        return m_table;
    }

    public String getUsername()
    {
        return m_username.getValue();
    }

    TextBox getUsernameBox()
    {
        return m_username;
    }

    public String getValue()
    {
        return m_value.getValue();
    }

    @Override
    public @NotNull Widget getWidget()
    {
        return this;
    }

    /**
     * Inner element IDs are derived from the ID: for cred they become cred_username,
     * cred_password1, cred_password2 and cred_key. The composite's own element gets no ID here.
     */
    public void setId(String id)
    {
        m_id = id;
        m_username.getElement().setId(id + "_username");
        m_password.getElement().setId(id + "_password1");
        m_retypePassword.getElement().setId(id + "_password2");
        m_key.getElement().setId(id + "_key");
    }

    /**
     * A null label is ignored. Both the radio and the label get the text, because the layout
     * decides which one is shown.
     */
    public void setKeyLabel(String label)
    {
        if (label != null) {
            m_keyRadio.setText(label);
            m_keyLabel.setText(label);
        }
    }

    /**
     * The hidden field takes the plain name and the inputs take suffixes: cred gives
     * cred_username, cred_password, cred_password2 and cred_key. The password suffix differs from
     * the one setId uses.
     */
    public void setName(@NonNls String name)
    {
        m_value.setName(name);

        m_username.setName(name + "_username");
        m_password.setName(name + "_password");
        m_retypePassword.setName(name + "_password2");
        m_key.setName(name + "_key");
    }

    public void setPassword(String password)
    {
        // Unless the editor is key-only, checking the radio fires the handler if it was unchecked.
        // That enables the password boxes, disables the key area and sets the type to PASSWORD.
        // A key-only editor shows the value in the key area instead.
        if (m_passwordRadio.isVisible()) {
            m_passwordRadio.setValue(true, true);
        } else {
            m_key.setValue(password);
        }
        // The password box is filled in every layout, including key-only, where it is hidden.
        m_password.setValue(password);
    }

    public void setPasswordLabel(String label)
    {
        if (label != null) {
            m_passwordRadio.setText(label);
            m_passwordLabel.setText(label);
        }
    }

    public void setRetypePassword(String retypePassword)
    {
        // Uses the same radio switch as setPassword. In a key-only editor only the hidden retype
        // box is filled, and the key area is left unchanged.
        if (m_passwordRadio.isVisible()) {
            m_passwordRadio.setValue(true, true);
        }
        m_retypePassword.setValue(retypePassword);
    }

    public void setRetypePasswordLabel(String label)
    {
        if (label != null) {
            m_retypePasswordLabel.setText(label);
        }
    }

    public void setUsername(@NonNls String username)
    {
        m_username.setValue(username);
    }

    public void setUsernameLabel(String label)
    {
        if (label != null) {
            m_usernameLabel.setText(label);
        }
    }

    public void setValue(String value)
    {
        setValue(value, false);
    }

    /**
     * fireIfNotEqual fires only on a real change: setting a when the value is already a sends
     * nothing, even with fireEvents true.
     */
    public void setValue(String value, boolean fireEvents)
    {
        String oldValue = m_value.getValue();

        m_value.setValue(value);
        if (fireEvents) {
            ValueChangeEvent.fireIfNotEqual(this, oldValue, value);
        }
    }

    /**************************************************************************
     * 
     * Private Classes
     * 
     **************************************************************************/
    private final class ValueChangeHandlerImplementation
        implements
            ValueChangeHandler<Boolean>
    {

        /**
         * Reads the password radio and not the event's value, so the result is the same whichever
         * radio fired. For example, checking the key radio leaves the password radio false. The
         * handler then disables both password boxes, enables the key area and records KEY.
         */
        public void onValueChange(ValueChangeEvent<Boolean> event)
        {
            boolean enablePasswords = m_passwordRadio.getValue();

            m_password.setEnabled(enablePasswords);
            m_retypePassword.setEnabled(enablePasswords);

            m_key.setEnabled(!enablePasswords);

            //if password radio button is checked, the user is 
            //going to set a password.  Otherwise he is going to
            //set a private key
            m_credentialType = enablePasswords?CredentialType.PASSWORD:CredentialType.KEY ; 
        }
    }

}
