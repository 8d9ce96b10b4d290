/*
 * Builds a deleteWorkspace call. The constructor fixes that operation name in the inherited base,
 * and setWorkspaceName stores the one argument through setParameter and returns this for chaining.
 * handleResponse forwards the CommanderObject reply unchanged to the inherited callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteWorkspaceRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteWorkspaceRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback> implements DeleteWorkspaceRequest {

    DeleteWorkspaceRequestImpl() {
        super("deleteWorkspace");
    }

    @Override
    public void handleResponse(@NotNull final CommanderObject response) {
        m_callback.handleResponse(response);
    }

    @Override
    public DeleteWorkspaceRequest setWorkspaceName(String workspaceName) {
        setParameter("workspaceName", workspaceName);
        return this;
    }
}
