/*
 * Builds a "getWorkspace" command for one named workspace. On reply, it wraps the "workspace"
 * child in a WorkspaceImpl for the base class's callback, or passes null if the reply lacks that
 * child.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.impl.WorkspaceImpl;
import com.ralvibex.commander.client.requests.GetWorkspaceRequest;
import com.ralvibex.commander.client.responses.CommanderObject;

import org.jetbrains.annotations.NotNull;

class GetWorkspaceRequestImpl
        extends AbstractCommanderRequest<com.ralvibex.commander.client.domain.Workspace, com.ralvibex.commander.client.responses.WorkspaceCallback>
        implements GetWorkspaceRequest {
    GetWorkspaceRequestImpl() {
        super("getWorkspace");


    }


    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // The child is fetched twice with the same key, so if the reply element is renamed, both
        // lookups must change together.
        if (response.getChild("workspace") != null) {
            m_callback.handleResponse(new WorkspaceImpl(response.getChild("workspace")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public GetWorkspaceRequest setWorkspaceName(String workspaceName) {
        setParameter("workspaceName", workspaceName);
        return this;
    }

}
