/*
 * Builds a deleteResource call. The constructor fixes that operation name in the inherited base,
 * and setResourceName stores the one argument through setParameter and returns this.
 * handleResponse forwards the CommanderObject reply unchanged to the inherited callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteResourceRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteResourceRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback> implements DeleteResourceRequest {

    DeleteResourceRequestImpl() {
        super("deleteResource");
    }

    @Override
    public void handleResponse(@NotNull final CommanderObject response) {
        m_callback.handleResponse(response);
    }

    @Override
    public DeleteResourceRequest setResourceName(String resourceName) {
        setParameter("resourceName", resourceName);
        return this;
    }
}
