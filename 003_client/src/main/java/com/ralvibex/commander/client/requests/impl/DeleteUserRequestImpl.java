/*
 * Builds a deleteUser call. The constructor fixes that operation name in the inherited base, and
 * setUserName stores the single argument through setParameter and returns this. handleResponse
 * forwards the CommanderObject reply unchanged to the inherited callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteUserRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteUserRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback> implements DeleteUserRequest {

    DeleteUserRequestImpl() {
        super("deleteUser");
    }

    @Override
    public void handleResponse(@NotNull final CommanderObject response) {
        m_callback.handleResponse(response);
    }

    @Override
    public DeleteUserRequest setUserName(String userName) {
        setParameter("userName", userName);
        return this;
    }
}
