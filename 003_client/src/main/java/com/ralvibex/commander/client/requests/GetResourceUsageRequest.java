/*
 * Request typed to ResourceUsageListCallback, adding no members beyond CommanderRequest.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ResourceUsageListCallback;

public interface GetResourceUsageRequest extends CommanderRequest<ResourceUsageListCallback> {

}
