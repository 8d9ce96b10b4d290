/*
 * Builds a modifyWorkspace command: each setter stores one named parameter on the inherited
 * request and returns the same object so calls can be chained, and handleResponse turns the
 * server's answer into a Workspace for the registered callback. The command name is fixed in the
 * constructor, so instances differ only in the parameters they carry.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Workspace;
import com.ralvibex.commander.client.domain.impl.WorkspaceImpl;
import com.ralvibex.commander.client.requests.ModifyWorkspaceRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.WorkspaceCallback;

import org.jetbrains.annotations.NotNull;

class ModifyWorkspaceRequestImpl extends AbstractCommanderRequest<Workspace, WorkspaceCallback> implements
                                                                                                 ModifyWorkspaceRequest {
    ModifyWorkspaceRequestImpl() {
        super("modifyWorkspace");
    }

    /**
     * Looks up the workspace child of the answer. When it is present, that child is wrapped in a
     * WorkspaceImpl. When it is absent, the callback receives null, so callbacks must accept a
     * null Workspace.
     */
    public void handleResponse(@NotNull CommanderObject answer) {
        if (answer.getChild("workspace") != null) {
            m_callback.handleResponse(new WorkspaceImpl(answer.getChild("workspace")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    public ModifyWorkspaceRequest setAgentDrivePath(String agentDrivePath) {
        setParameter("agentDrivePath", agentDrivePath);
        return this;
    }

    public ModifyWorkspaceRequest setAgentUncPath(String agentUncPath) {
        setParameter("agentUncPath", agentUncPath);
        return this;
    }

    public ModifyWorkspaceRequest setAgentUnixPath(String agentUnixPath) {
        setParameter("agentUnixPath", agentUnixPath);
        return this;
    }

    public ModifyWorkspaceRequest setCredentialName(String credentialName) {
        setParameter("credentialName", credentialName);
        return this;
    }

    public ModifyWorkspaceRequest setDescription(String description) {
        setParameter("description", description);
        return this;
    }

    public ModifyWorkspaceRequest setNewName(String newName) {
        setParameter("newName", newName);
        return this;
    }

    /**
     * The flag is passed to setParameter as a boxed Boolean rather than as a string, so how it is
     * encoded is left to setParameter, and a null argument is handed on as is.
     */
    public ModifyWorkspaceRequest setWorkspaceDisabled(Boolean workspaceDisabled) {
        setParameter("workspaceDisabled", workspaceDisabled);
        return this;
    }

    public ModifyWorkspaceRequest setWorkspaceName(String workspaceName) {
        setParameter("workspaceName", workspaceName);
        return this;
    }
}
