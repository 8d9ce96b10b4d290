/*
 * Looks up a single resource by name. setResourceName stores "resourceName" and returns this for
 * chaining, and handleResponse converts the reply's "resource" child into a ResourceImpl.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Resource;
import com.ralvibex.commander.client.domain.impl.ResourceImpl;
import com.ralvibex.commander.client.requests.GetResourceRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ResourceCallback;

import org.jetbrains.annotations.NotNull;

class GetResourceRequestImpl extends AbstractCommanderRequest<Resource, ResourceCallback>
    implements GetResourceRequest {
    GetResourceRequestImpl() {
        super("getResource");
    }

    @Override
    public GetResourceRequest setResourceName(final String resourceName) {
        setParameter("resourceName", resourceName);
        return this;
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // A reply with no "resource" child produces a null callback argument, so callers must
        // check for null before using the result.
        if (response.getChild("resource") != null) {
            m_callback.handleResponse(new ResourceImpl(response.getChild("resource")));
        }
        else {
            m_callback.handleResponse(null);
        }
    }

}
