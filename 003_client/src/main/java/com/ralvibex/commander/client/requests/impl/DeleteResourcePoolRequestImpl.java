/*
 * Builds a deleteResourcePool call. The constructor fixes that operation name in the inherited
 * base, and setResourcePoolName stores the only argument through setParameter, returning this for
 * chaining. handleResponse passes the CommanderObject reply unchanged to the inherited m_callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteResourcePoolRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteResourcePoolRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback> implements DeleteResourcePoolRequest {

    DeleteResourcePoolRequestImpl() {
        super("deleteResourcePool");
    }

    @Override
    public void handleResponse(@NotNull final CommanderObject response) {
        m_callback.handleResponse(response);
    }

    @Override
    public DeleteResourcePoolRequest setResourcePoolName(String resourcePoolName) {
        setParameter("resourcePoolName", resourcePoolName);
        return this;
    }
}
