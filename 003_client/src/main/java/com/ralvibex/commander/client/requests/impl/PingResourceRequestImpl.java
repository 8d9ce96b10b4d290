/*
 * Builds a pingResource command that names one resource and delivers the answer to the callback as
 * a Resource.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Resource;
import com.ralvibex.commander.client.domain.impl.ResourceImpl;
import com.ralvibex.commander.client.requests.PingResourceRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ResourceCallback;

import org.jetbrains.annotations.NotNull;

class PingResourceRequestImpl extends AbstractCommanderRequest<Resource, ResourceCallback>
        implements PingResourceRequest {
    PingResourceRequestImpl() {
        super("pingResource");
    }

    /**
     * The whole answer, rather than a child element, is wrapped in ResourceImpl, and no null check
     * is made before it is handed on.
     */
    public void handleResponse(@NotNull CommanderObject answer) {
        m_callback.handleResponse(new ResourceImpl(answer));
    }

    public PingResourceRequest setResourceName(String resourceName) {
        setParameter("resourceName", resourceName);
        return this;
    }
}
