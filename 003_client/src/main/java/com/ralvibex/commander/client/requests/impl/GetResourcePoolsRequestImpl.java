/*
 * Lists resource pools. handleResponse collects every "resourcePool" child of a "getResourcePools"
 * reply, wraps each in a ResourcePoolImpl in the order returned, and passes the finished list to
 * the callback in one call. The class declares no parameter setters.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.ResourcePool;
import com.ralvibex.commander.client.domain.impl.ResourcePoolImpl;
import com.ralvibex.commander.client.requests.GetResourcePoolsRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ResourcePoolListCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetResourcePoolsRequestImpl extends AbstractCommanderRequest<java.util.List<ResourcePool>, ResourcePoolListCallback>
    implements GetResourcePoolsRequest {
    GetResourcePoolsRequestImpl() {
        super("getResourcePools");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        final List<CommanderObject> responseObjs = response.getChildList("resourcePool");
        // Capacity equals the child count, so a reply with three pools yields a three-element
        // list, and a reply with none yields an empty list.
        final List<ResourcePool> wsList = new ArrayList<ResourcePool>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new ResourcePoolImpl(responseObj));
        }

        m_callback.handleResponse(wsList);
    }

}
