/*
 * Request typed to ResourcePoolListCallback that declares no setters of its own.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ResourcePoolListCallback;

public interface GetResourcePoolsRequest extends CommanderRequest<ResourcePoolListCallback> {

}
