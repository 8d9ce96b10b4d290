/*
 * Fetches one credential. The setters record the credential's name and the project that holds it,
 * each returning this for chaining. handleResponse wraps the reply's "credential" child in a
 * CredentialImpl, or gives the callback null when the child is missing.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Credential;
import com.ralvibex.commander.client.domain.impl.CredentialImpl;
import com.ralvibex.commander.client.requests.GetCredentialRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CredentialCallback;

import org.jetbrains.annotations.NotNull;

/**
 * IMPLEMENTATION DETAIL. Full name: com::ralvibex::commander::client::requests::impl::GetCredentialRequestImpl.
 */
class GetCredentialRequestImpl
        extends AbstractCommanderRequest<Credential, CredentialCallback>
        implements GetCredentialRequest {
    GetCredentialRequestImpl(
    ) {
        super("getCredential");
    }

    /**
     * When the reply has no "credential" child, the callback receives null instead of a wrapper,
     * so any CredentialCallback must check for it.
     */
    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        if (response.getChild("credential") != null) {
            m_callback.handleResponse(new CredentialImpl(response.getChild("credential")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public GetCredentialRequest setCredentialName(String value) {
        setParameter("credentialName", value);
        return this;
    }

    /**
     * Stored under "projectName" next to "credentialName". The two are separate keys, so setting
     * one does not change the other's key.
     */
    @Override
    public GetCredentialRequest setProjectName(String value) {
        setParameter("projectName", value);
        return this;
    }
}
