package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ResourceCallback;

/**
 * Remotely pings the specified resource.
 */
public interface PingResourceRequest extends CommanderRequest<ResourceCallback> {

    /**
     * (Required) The name of the resource.
     */
    public PingResourceRequest setResourceName(String resourceName);
}
