/*
 * Lists the resources in a pool. Three setters record the "jobStepId", "pool" and
 * "resourcePoolName" parameters, each returning this so the calls can be chained. handleResponse
 * then turns each "resource" child of the reply into a ResourceImpl and passes the list to the
 * callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Resource;
import com.ralvibex.commander.client.domain.impl.ResourceImpl;
import com.ralvibex.commander.client.requests.GetResourcesInPoolRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ResourceListCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetResourcesInPoolRequestImpl extends AbstractCommanderRequest<java.util.List<Resource>, ResourceListCallback>
    implements GetResourcesInPoolRequest {
    GetResourcesInPoolRequestImpl() {
        super("getResourcesInPool");
    }

    /**
     * jobStepId is a boxed Long, unlike the two String setters, so the caller passes an object
     * that may be null and it goes unchanged to setParameter.
     */
    @Override
    public GetResourcesInPoolRequest setJobStepId(final Long jobStepId) {
        setParameter("jobStepId", jobStepId);
        return this;
    }

    @Override
    public GetResourcesInPoolRequest setPool(final String pool) {
        setParameter("pool", pool);
        return this;
    }

    @Override
    public GetResourcesInPoolRequest setResourcePoolName(final String resourcePoolName) {
        setParameter("resourcePoolName", resourcePoolName);
        return this;
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // This reads the same "resource" child name as GetResourcesRequestImpl, so both requests
        // share ResourceImpl parsing and the ResourceListCallback type.
        final List<CommanderObject> responseObjs = response.getChildList("resource");
        final List<Resource> wsList = new ArrayList<Resource>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new ResourceImpl(responseObj));
        }

        m_callback.handleResponse(wsList);
    }

}
