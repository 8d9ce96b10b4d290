/*
 * Request typed to ResourcePoolCallback, with one resource pool name setter that returns the
 * request for chaining.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ResourcePoolCallback;

public interface GetResourcePoolRequest extends CommanderRequest<ResourcePoolCallback> {

    GetResourcePoolRequest setResourcePoolName(String resourcePoolName);

}
