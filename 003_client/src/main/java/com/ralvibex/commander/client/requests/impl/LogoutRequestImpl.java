/*
 * Sends the "logout" command, which sets no parameters here, and hands the reply object straight
 * to the callback without building any domain type from it.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.LogoutRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class LogoutRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback> implements LogoutRequest {
    LogoutRequestImpl() {
        super("logout");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // The callback receives the same object the base class passed in.
        m_callback.handleResponse(response);
    }
}
