/*
 * Deletes a single step from a procedure through a DELETE on the procedure step path, and requires
 * modify privilege on the procedure. The parent's perform runs first, the entity locator loads the
 * step named in the context, the procedure step factory deletes it, and the outcome is set to a
 * success with no result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Procedure;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * @noinspection NonPrivateFieldAccessedInSynchronizedContext,UnusedDeclaration
 */
@Api(description = "Deletes a step from a procedure.", mode = CrudMode.DELETE)
@Permission(privilege = Privilege.modify, type = Procedure.class)
@RestMapping(value = "/projects/{projectName}/procedures/{procedureName}/procedureSteps/{stepName}",
        method = HttpMethod.DELETE, resource = "procedureStep")
public class DeleteStepOperation extends AbstractStepOperation<StepArguments, Void> {

    /*------------------------------------------------------------
     * METHODS
     *------------------------------------------------------------*/

    public DeleteStepOperation() {
        // The argument class tells the parent which interface backs this operation's arguments.
        super(StepArguments.class);
        // Declares the delete mode, matching the Api annotation.
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<StepArguments, Void> context) throws InterruptedException {
        // The parent's steps run before the step is located.
        super.perform(context);

        // Loading goes through the entity locator, so the step comes from the project, procedure
        // and step names in the context.
        m_procedureStepFactory.delete(m_entityLocator.load(context));

        // Nothing is returned to the caller, only a success marker.
        context.setOutcome(new SuccessWithoutResult());
    }

    /**
     * Keeps the parent's label as is.
     */
    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
