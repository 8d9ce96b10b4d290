/*
 * Gathers resource usage records from a "getResourceUsage" reply. Each "resourceUsage" child
 * becomes a ResourceUsageImpl and is added in reply order, and the whole list goes to the callback
 * once. The class declares no parameter setters.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.ResourceUsage;
import com.ralvibex.commander.client.domain.impl.ResourceUsageImpl;
import com.ralvibex.commander.client.requests.GetResourceUsageRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ResourceUsageListCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetResourceUsageRequestImpl extends AbstractCommanderRequest<java.util.List<ResourceUsage>, ResourceUsageListCallback>
    implements GetResourceUsageRequest {
    GetResourceUsageRequestImpl() {
        super("getResourceUsage");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        final List<CommanderObject> responseObjs = response.getChildList("resourceUsage");
        // Pre-sizing to the child count means five usage entries need one allocation of capacity
        // five; no entries gives an empty, non-null list.
        final List<ResourceUsage> wsList = new ArrayList<ResourceUsage>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new ResourceUsageImpl(responseObj));
        }

        m_callback.handleResponse(wsList);
    }

}
