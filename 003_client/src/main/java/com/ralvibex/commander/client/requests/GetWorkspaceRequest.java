/*
 * Request typed to WorkspaceCallback; its single workspace name setter returns the request for
 * chaining.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.WorkspaceCallback;

public interface GetWorkspaceRequest extends CommanderRequest<WorkspaceCallback> {

    GetWorkspaceRequest setWorkspaceName(String workspaceName);

}
