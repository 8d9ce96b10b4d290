/*
 * Builds a "getVersions" command with no parameters of its own. On reply, it wraps the whole
 * response in a ServerVersionImpl for the base class's callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.impl.ServerVersionImpl;
import com.ralvibex.commander.client.requests.GetVersionsRequest;
import com.ralvibex.commander.client.responses.CommanderObject;

import org.jetbrains.annotations.NotNull;

class GetVersionsRequestImpl
        extends AbstractCommanderRequest<com.ralvibex.commander.client.domain.ServerVersion, com.ralvibex.commander.client.responses.ServerVersionCallback>
        implements GetVersionsRequest {
    GetVersionsRequestImpl() {
        super("getVersions");


    }


    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // There is no child lookup and no null branch, so the callback gets a ServerVersionImpl
        // built from the full response.
        m_callback.handleResponse(new ServerVersionImpl(response));
    }

}
