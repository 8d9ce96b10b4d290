/*
 * Declares a chainable request that deletes a resource by name, answered through
 * CommanderObjectCallback.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteResourceRequest extends CommanderRequest<CommanderObjectCallback> {
    //Required
    DeleteResourceRequest setResourceName(String resourceName); //variable="/resources"
}
