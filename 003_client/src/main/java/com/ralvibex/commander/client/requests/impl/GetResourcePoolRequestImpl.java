/*
 * Fetches one resource pool by name through a "getResourcePool" request. setResourcePoolName
 * records the name as a parameter and returns this for chaining, and handleResponse builds a
 * ResourcePoolImpl from the reply's "resourcePool" child.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.ResourcePool;
import com.ralvibex.commander.client.domain.impl.ResourcePoolImpl;
import com.ralvibex.commander.client.requests.GetResourcePoolRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ResourcePoolCallback;

import org.jetbrains.annotations.NotNull;

class GetResourcePoolRequestImpl extends AbstractCommanderRequest<ResourcePool, ResourcePoolCallback>
    implements GetResourcePoolRequest {
    GetResourcePoolRequestImpl() {
        super("getResourcePool");
    }

    @Override
    public GetResourcePoolRequest setResourcePoolName(final String resourcePoolName) {
        setParameter("resourcePoolName", resourcePoolName);
        return this;
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // A missing child is reported as a null result rather than an exception, so each call of
        // handleResponse calls the callback exactly once, in either branch.
        if (response.getChild("resourcePool") != null) {
            m_callback.handleResponse(new ResourcePoolImpl(response.getChild("resourcePool")));
        }
        else {
            m_callback.handleResponse(null);
        }
    }

}
