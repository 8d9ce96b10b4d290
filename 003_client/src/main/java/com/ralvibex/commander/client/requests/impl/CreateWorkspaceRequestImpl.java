/*
 * Gathers the settings for a new workspace through chained setters, each storing one value under
 * its parameter key in the inherited request and returning this for chaining. The reply is read by
 * handleResponse, which wraps the "workspace" child in a WorkspaceImpl for the callback or passes
 * null when there is no such child.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Workspace;
import com.ralvibex.commander.client.domain.impl.WorkspaceImpl;
import com.ralvibex.commander.client.requests.CreateWorkspaceRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.WorkspaceCallback;

import org.jetbrains.annotations.NotNull;

class CreateWorkspaceRequestImpl extends AbstractCommanderRequest<Workspace, WorkspaceCallback>
        implements CreateWorkspaceRequest {

    CreateWorkspaceRequestImpl() {
        super("createWorkspace");
    }

    public void handleResponse(@NotNull CommanderObject obj) {

        // Without a "workspace" child in the reply, the callback is still called, with null.
        if (obj.getChild("workspace") != null) {
            m_callback.handleResponse(new WorkspaceImpl(obj.getChild("workspace")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    public CreateWorkspaceRequest setAgentDrivePath(String val) {
        setParameter("agentDrivePath", val);
        return this;
    }

    public CreateWorkspaceRequest setAgentUncPath(String val) {
        setParameter("agentUncPath", val);
        return this;
    }

    public CreateWorkspaceRequest setAgentUnixPath(String val) {
        setParameter("agentUnixPath", val);
        return this;
    }

    public CreateWorkspaceRequest setCredentialName(String val) {
        setParameter("credentialName", val);
        return this;
    }

    public CreateWorkspaceRequest setDescription(String val) {
        setParameter("description", val);
        return this;
    }

    public CreateWorkspaceRequest setNewName(String val) {
        setParameter("newName", val);
        return this;
    }

    /**
     * This is the only setter here that takes a Boolean rather than a String, and the boxed value,
     * null included, goes to setParameter as given.
     */
    public CreateWorkspaceRequest setWorkspaceDisabled(Boolean val) {
        setParameter("workspaceDisabled", val);
        return this;
    }

    public CreateWorkspaceRequest setWorkspaceName(String val) {
        setParameter("workspaceName", val);
        return this;
    }

}
