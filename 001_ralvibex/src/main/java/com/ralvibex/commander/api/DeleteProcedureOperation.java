/*
 * Handles DELETE on a project's procedure path, including the procedure's steps as the API
 * description states. perform runs the inherited setup, then loads the procedure named by the
 * context's arguments through the entity locator. It passes that procedure to the procedure
 * factory inherited from the base class and sets a success outcome with no result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Project;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@Api(description = "Deletes a procedure, including all steps.",
     mode = CrudMode.DELETE)
@Permission(privilege = Privilege.modify, type = Project.class)
@RestMapping(value = "/projects/{projectName}/procedures/{procedureName}", method = HttpMethod.DELETE)
public class DeleteProcedureOperation
        extends AbstractProcedureOperation<ProcedureArguments, Void> {

    public DeleteProcedureOperation() {
        super(ProcedureArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<ProcedureArguments, Void> context) throws InterruptedException {
        super.perform(context);
        m_procedureFactory.delete(
            m_entityLocator.load(context));
        context.setOutcome(new SuccessWithoutResult());
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        // Returns the inherited label unchanged.
        return super.getLabel(context);
    }
}
