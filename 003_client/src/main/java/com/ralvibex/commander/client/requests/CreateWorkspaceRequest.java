/*
 * Declares chainable setters for a workspace-creation request typed by WorkspaceCallback, with
 * only the workspace name marked required. Drive, UNC and Unix agent paths are separate setters,
 * so each form of the path is supplied on its own.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.WorkspaceCallback;

public interface CreateWorkspaceRequest extends CommanderRequest<WorkspaceCallback> {
    //Required
    CreateWorkspaceRequest setWorkspaceName(String workspaceName); //variable="/workspaces"

    //Optional
    CreateWorkspaceRequest setAgentDrivePath(String agentDrivePath);

    CreateWorkspaceRequest setAgentUncPath(String agentUncPath);

    CreateWorkspaceRequest setAgentUnixPath(String agentUnixPath);

    CreateWorkspaceRequest setCredentialName(String credentialName); //variable="/workspaces/$[/session/restApiWorkspaces]/credentials" nullable="true"

    CreateWorkspaceRequest setDescription(String description);

    CreateWorkspaceRequest setNewName(String newName);

    CreateWorkspaceRequest setWorkspaceDisabled(Boolean workspaceDisabled); //type="xs:boolean"

}
