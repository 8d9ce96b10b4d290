/*
 * Sends a request under any operation name the caller supplies and gives the raw reply to the
 * callback without unwrapping it. Its only parameters are those added through inherited methods.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.GenericCommanderRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

/**
 * IMPLEMENTATION DETAIL. Full name: com::ralvibex::commander::client::requests::impl::GenericCommanderRequestImpl.
 */
class GenericCommanderRequestImpl
        extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
        implements GenericCommanderRequest {
    /**
     * Sets no parameters of its own, unlike the fixed-name requests, so the caller's name string
     * alone picks the operation.
     */
    public GenericCommanderRequestImpl(
            String requestName
    ) {
        super(requestName);
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        m_callback.handleResponse(response);
    }
}
