/*
 * Fetches one workspace by the name in its path, as a read-only call that needs read privilege on
 * Workspace. perform runs the inherited step, then loads the workspace through the entity locator
 * and returns it as the success result in the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Workspace;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
    description = "Retrieve a workspace by name.",
    mode = CrudMode.READ
)
@Permission(privilege = Privilege.read, type = Workspace.class)
@RestMapping(value = "/workspaces/{workspaceName}")
public class GetWorkspaceOperation extends AbstractWorkspaceOperation<WorkspaceArguments, Workspace> {

    public GetWorkspaceOperation() {
        super(WorkspaceArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<WorkspaceArguments, Workspace> context) throws InterruptedException {
        super.perform(context);
        // The cast assumes the locator yields a Workspace for the workspace arguments this class
        // is constructed with.
        Workspace workspace = (Workspace) m_entityLocator.loadRequired(context);
        context.setOutcome(new SuccessWithResult(workspace, InfosetViews.Details.class));
    }
}
