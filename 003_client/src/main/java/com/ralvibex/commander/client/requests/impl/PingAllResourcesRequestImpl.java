/*
 * Builds a pingAllResources command with a single parameter, block, and passes the server's raw
 * answer to the callback without conversion.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.PingAllResourcesRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class PingAllResourcesRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
        implements PingAllResourcesRequest {
    PingAllResourcesRequestImpl() {
        super("pingAllResources");
    }

    public void handleResponse(@NotNull CommanderObject answer) {
        m_callback.handleResponse(answer);
    }

    /**
     * The boxed Boolean goes to setParameter unchanged, and a null argument is handed over as
     * well.
     */
    public PingAllResourcesRequest setBlock(Boolean block) {
        setParameter("block", block);
        return this;
    }
}
