/*
 * Declares a chainable request that deletes a resource pool by name, answered through
 * CommanderObjectCallback.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteResourcePoolRequest extends CommanderRequest<CommanderObjectCallback> {
    //Required
    DeleteResourcePoolRequest setResourcePoolName(String resourcePoolName); //variable="/resourcePools"

}
