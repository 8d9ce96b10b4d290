/*
 * Builds a deleteRepository call. The constructor fixes that operation name in the inherited
 * request base, and setRepositoryName stores the single argument through setParameter and returns
 * this for chaining. handleResponse forwards the CommanderObject reply unchanged to the inherited
 * callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteRepositoryRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteRepositoryRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback> implements DeleteRepositoryRequest {

    DeleteRepositoryRequestImpl() {
        super("deleteRepository");
    }

    @Override
    public void handleResponse(@NotNull final CommanderObject response) {
        m_callback.handleResponse(response);
    }

    @Override
    public DeleteRepositoryRequest setRepositoryName(String repositoryName) {
        setParameter("repositoryName", repositoryName);
        return this;
    }
}
