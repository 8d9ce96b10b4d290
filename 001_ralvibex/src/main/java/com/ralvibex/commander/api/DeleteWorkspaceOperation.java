/*
 * Deletes the workspace named in the REST path, requiring modify privilege on the workspaces
 * system object. perform runs the base class steps first, then hands the loaded workspace to the
 * workspace factory. It reports success without a result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@Api(description = "Deletes a workspace.", mode = CrudMode.DELETE)
@Permission(
        privilege = Privilege.modify,
        type = SystemObject.class,
        systemType = "workspaces"
)
@RestMapping(value = "/workspaces/{workspaceName}", method = HttpMethod.DELETE)
public class DeleteWorkspaceOperation extends AbstractWorkspaceOperation<WorkspaceArguments, Void> {
    public DeleteWorkspaceOperation() {
        super(WorkspaceArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<WorkspaceArguments, Void> context) throws InterruptedException {
        super.perform(context);
        m_workspaceFactory.delete(m_entityLocator.load(context));
        context.setOutcome(new SuccessWithoutResult<Void>());
    }
}
