/*
 * Builds the "modifyCredential" command, in which each setter stores one named string parameter
 * and returns this. When the reply holds a "credential" child, it is wrapped in a CredentialImpl;
 * otherwise the callback gets null.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Credential;
import com.ralvibex.commander.client.domain.impl.CredentialImpl;
import com.ralvibex.commander.client.requests.ModifyCredentialRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CredentialCallback;

import org.jetbrains.annotations.NotNull;

class ModifyCredentialRequestImpl extends AbstractCommanderRequest<Credential, CredentialCallback> implements ModifyCredentialRequest {
    ModifyCredentialRequestImpl() {
        super("modifyCredential");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        if (response.getChild("credential") != null) {
            m_callback.handleResponse(new CredentialImpl(response.getChild("credential")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public ModifyCredentialRequest setCredentialName(String credentialName) {
        setParameter("credentialName", credentialName) ;
        return this;
    }

    @Override
    public ModifyCredentialRequest setDescription(String description) {
        setParameter("description", description) ;
        return this;
    }

    @Override
    public ModifyCredentialRequest setNewName(String newName) {
        // Holds the replacement name, while setCredentialName identifies the existing credential.
        setParameter("newName", newName) ;
        return this;
    }

    @Override
    public ModifyCredentialRequest setPassword(String password) {
        // The password is stored as a plain request parameter like any other string; nothing here
        // masks or encodes it.
        setParameter("password", password) ;
        return this;
    }

    @Override
    public ModifyCredentialRequest setProjectName(String projectName) {
        setParameter("projectName", projectName) ;
        return this;
    }

    @Override
    public ModifyCredentialRequest setUserName(String userName) {
        setParameter("userName", userName) ;
        return this;
    }
}
