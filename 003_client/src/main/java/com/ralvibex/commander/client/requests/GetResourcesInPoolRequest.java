/*
 * Request typed to ResourceListCallback; each setter returns this interface, so a job step id,
 * pool and resource pool name can be set in one chain.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ResourceListCallback;

public interface GetResourcesInPoolRequest extends CommanderRequest<ResourceListCallback> {

    GetResourcesInPoolRequest setJobStepId(Long jobStepId);

    GetResourcesInPoolRequest setPool(String pool);

    GetResourcesInPoolRequest setResourcePoolName(String resourcePoolName);

}
