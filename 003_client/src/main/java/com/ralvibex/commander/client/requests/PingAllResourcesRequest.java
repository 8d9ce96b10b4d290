package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

/**
 * Remotely pings all resources.
 */
public interface PingAllResourcesRequest extends CommanderRequest<CommanderObjectCallback> {

    /**
     * (Optional) If block is set to true, pingAllResources waits until the remote ping attempts
     * are complete. If block is set to false, then pingAllResources returns a job ID immediately,
     * and the remote ping attempts work asynchronously. The default value is true.
     */
    public PingAllResourcesRequest setBlock(Boolean block);
}
