/*
 * Contract for a credential-editing widget with username, password and retype-password values, a
 * setter for each value and its label, a key label, and getCredentialType reporting the kind of
 * credential.
 */
package com.ralvibex.commander.gwt.client.ui;

import com.google.gwt.user.client.ui.HasName;
import com.google.gwt.user.client.ui.HasValue;

public interface CredentialEditor extends HasName, HasValue<String>, HasId, HasWidget {
    CredentialType getCredentialType();

    String getPassword();

    String getRetypePassword();

    String getUsername();

    void setKeyLabel(String label);

    void setPassword(String password);

    void setPasswordLabel(String label);

    void setRetypePassword(String retypePassword);

    void setRetypePasswordLabel(String label);

    void setUsername(String username);

    void setUsernameLabel(String label);

    /**
     * Each constant carries a lowercase name that getName returns; for example, KEY gives "key".
     */
    public enum CredentialType {
        PASSWORD("password"),
        KEY("key"),
        CHOOSE("choose");

        private String name;


        CredentialType(String aName) {
            name = aName;
        }        

        public String getName() {
            return name;
        }
    }   
}
