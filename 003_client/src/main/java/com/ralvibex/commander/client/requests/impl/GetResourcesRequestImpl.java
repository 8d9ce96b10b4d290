/*
 * Lists resources with a "getResources" request that declares no setters. handleResponse wraps
 * every "resource" child of the reply in a ResourceImpl and delivers the list through
 * ResourceListCallback, the same callback type the pool-scoped resource request uses.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Resource;
import com.ralvibex.commander.client.domain.impl.ResourceImpl;
import com.ralvibex.commander.client.requests.GetResourcesRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ResourceListCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetResourcesRequestImpl extends AbstractCommanderRequest<java.util.List<Resource>, ResourceListCallback>
    implements GetResourcesRequest {
    GetResourcesRequestImpl() {
        super("getResources");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        final List<CommanderObject> responseObjs = response.getChildList("resource");
        // An empty reply still reaches the callback as an empty list, never null.
        final List<Resource> wsList = new ArrayList<Resource>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new ResourceImpl(responseObj));
        }

        m_callback.handleResponse(wsList);
    }

}
