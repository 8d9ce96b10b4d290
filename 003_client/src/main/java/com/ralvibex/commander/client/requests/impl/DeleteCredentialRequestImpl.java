/*
 * Deletes a credential, identified by a credential name and a project name that are set through
 * chained setters returning this. The class does not check that either one was set. handleResponse
 * gives the raw reply to the callback without looking for any child object.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteCredentialRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteCredentialRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
        implements DeleteCredentialRequest {

    DeleteCredentialRequestImpl() {
        super("deleteCredential");
    }

    public void handleResponse(@NotNull CommanderObject obj) {

        m_callback.handleResponse(obj);
    }

    public DeleteCredentialRequest setCredentialName(String val) {
        setParameter("credentialName", val);
        return this;
    }

    public DeleteCredentialRequest setProjectName(String val) {
        setParameter("projectName", val);
        return this;
    }

}
