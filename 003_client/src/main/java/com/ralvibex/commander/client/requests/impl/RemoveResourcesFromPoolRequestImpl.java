/*
 * Builds a removeResourcesFromPool command. The pool name is set through setParameter, resource
 * names are handed over one per call through addParameter, and the answer is wrapped as a
 * ResourcePool for the callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.ResourcePool;
import com.ralvibex.commander.client.domain.impl.ResourcePoolImpl;
import com.ralvibex.commander.client.requests.RemoveResourcesFromPoolRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ResourcePoolCallback;

import org.jetbrains.annotations.NotNull;

class RemoveResourcesFromPoolRequestImpl extends AbstractCommanderRequest<ResourcePool, ResourcePoolCallback>
        implements RemoveResourcesFromPoolRequest {
    RemoveResourcesFromPoolRequestImpl() {
        super("removeResourcesFromPool");
    }

    public void handleResponse(@NotNull CommanderObject answer) {
        // The entire answer object becomes the ResourcePoolImpl, with no child lookup or null
        // handling first.
        m_callback.handleResponse(new ResourcePoolImpl(answer));
    }

    public RemoveResourcesFromPoolRequest addResourceName(String resourceName) {
        addParameter("resourceName", resourceName);
        return this;
    }

    public RemoveResourcesFromPoolRequest setResourcePoolName(String resourcePoolName) {
        setParameter("resourcePoolName", resourcePoolName);
        return this;
    }
}
