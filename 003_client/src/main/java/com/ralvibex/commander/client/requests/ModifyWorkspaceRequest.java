package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.WorkspaceCallback;

/**
 * Modifies the zDrive, NFS, UNC path to the workspace, and workspace description. If no
 * value is supplied for a particular parameter, that parameter is not changed.
 */
public interface ModifyWorkspaceRequest extends CommanderRequest<WorkspaceCallback> {

    /**
     * (Optional) Drive location (zDrive) to use on the agent running on Microsoft Windows®.
     */
    public ModifyWorkspaceRequest setAgentDrivePath(String agentDrivePath);

    /**
     * (Optional) NFS or Universal Naming Convention (UNC) path to the workspace on the agent
     * running on Microsoft Windows®.
     */
    public ModifyWorkspaceRequest setAgentUncPath(String agentUncPath);

    /**
     * (Optional) NFS path to the workspace on an agent running on an UNIX host.
     */
    public ModifyWorkspaceRequest setAgentUnixPath(String agentUnixPath);

    /**
     * (Optional) Name of the credential to be used to access the operating system on the
     * resource host.
     */
    public ModifyWorkspaceRequest setCredentialName(String credentialName);

    /**
     * (Optional) Description of the workspace.
     */
    public ModifyWorkspaceRequest setDescription(String description);

    /**
     * (Optional) A new name for the workspace.
     */
    public ModifyWorkspaceRequest setNewName(String newName);

    /**
     * (Optional) If this parameter is present, then the workspace is marked disabled.
     */
    public ModifyWorkspaceRequest setWorkspaceDisabled(Boolean workspaceDisabled);

    /**
     * (Required) Name of the workspace to be modified.
     */
    public ModifyWorkspaceRequest setWorkspaceName(String workspaceName);
}
