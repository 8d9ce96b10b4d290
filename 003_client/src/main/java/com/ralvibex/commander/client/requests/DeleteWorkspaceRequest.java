/*
 * Declares a chainable request that deletes a workspace by name, answered through
 * CommanderObjectCallback.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteWorkspaceRequest extends CommanderRequest<CommanderObjectCallback> {
    //Required
    DeleteWorkspaceRequest setWorkspaceName(String workspaceName); //variable="/workspaces"

}
