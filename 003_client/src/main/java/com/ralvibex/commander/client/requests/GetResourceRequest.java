package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ResourceCallback;

/**
 * Typed to ResourceCallback; the single setter returns the request for chaining.
 */
public interface GetResourceRequest extends CommanderRequest<ResourceCallback> {

    GetResourceRequest setResourceName(String resourceName);

}
