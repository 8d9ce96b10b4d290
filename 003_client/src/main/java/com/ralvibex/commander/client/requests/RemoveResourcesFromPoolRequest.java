package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ResourcePoolCallback;

/**
 * Removes one or more resources from a resource pool.
 */
public interface RemoveResourcesFromPoolRequest extends CommanderRequest<ResourcePoolCallback> {

    /**
     * (Required) The name of a resource in the pool to remove.
     */
    public RemoveResourcesFromPoolRequest addResourceName(String resourceName);

    /**
     * (Required) The name of the pool.
     */
    public RemoveResourcesFromPoolRequest setResourcePoolName(String resourcePoolName);
}
