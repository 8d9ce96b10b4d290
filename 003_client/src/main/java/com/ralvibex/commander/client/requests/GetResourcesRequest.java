/*
 * Request typed to ResourceListCallback that adds no members beyond CommanderRequest.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ResourceListCallback;

public interface GetResourcesRequest extends CommanderRequest<ResourceListCallback> {

}
