/*
 * Builds the "getWorkspaces" request and turns its reply into a list of workspace objects for the
 * caller's callback. The constructor hands the command name to the base class, and handleResponse
 * later reads every "workspace" child of the reply and wraps each one in a WorkspaceImpl.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Workspace;
import com.ralvibex.commander.client.domain.impl.WorkspaceImpl;
import com.ralvibex.commander.client.requests.GetWorkspacesRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.WorkspaceListCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetWorkspacesRequestImpl extends AbstractCommanderRequest<List<Workspace>, WorkspaceListCallback>
        implements GetWorkspacesRequest {
    GetWorkspacesRequestImpl() {
        super("getWorkspaces");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        final List<CommanderObject> responseObjs = response.getChildList("workspace");
        // Sized to the child count so the list never has to grow; if getChildList returns an empty
        // list, the callback gets an empty list rather than null.
        final List<Workspace> wsList = new ArrayList<Workspace>(responseObjs.size());
        for (final CommanderObject responseObj : responseObjs) {
            wsList.add(new WorkspaceImpl(responseObj));
        }
        // Called once, after the whole list is built, so the callback never sees a partly filled
        // result.
        m_callback.handleResponse(wsList);
    }
}
