/*
 * Deletes one state definition of a workflow definition, reached by a DELETE on its project,
 * workflow definition and state definition path, and requires modify privilege on the workflow
 * definition. The parent's perform runs first, then the entity locator loads the target from the
 * context, the state definition factory deletes it, and a result-less success outcome is recorded.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.WorkflowDefinition;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * @noinspection UnusedDeclaration
 */

@Api(description = "Deletes a state definition.", mode = CrudMode.DELETE)
@Permission(privilege = Privilege.modify, type = WorkflowDefinition.class)
@RestMapping(value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/" +
        "{stateDefinitionName}", method = HttpMethod.DELETE)
public class DeleteStateDefinitionOperation extends AbstractStateDefinitionOperation<StateDefinitionArguments, Void> {

    /*------------------------------------------------------------
      * METHODS
      *------------------------------------------------------------*/

    public DeleteStateDefinitionOperation() {
        // Passes the argument interface so the parent knows which argument type this operation
        // reads.
        super(StateDefinitionArguments.class);
        // Marks the operation as a delete, matching the mode declared in the Api annotation.
        setMode(CrudMode.DELETE);
    }

    /**
     * Deletes the specified state definition.
     *
     * @param context the context for this operation
     * @throws InterruptedException if the operation is interrupted
     */
    @Override
    public void perform(@NotNull OperationContext<StateDefinitionArguments, Void> context)
            throws InterruptedException
    {
        // The parent's steps run before anything is loaded or removed.
        super.perform(context);

        // The entity locator resolves the state definition from the context's arguments, and the
        // factory removes exactly that object.
        m_stateDefinitionFactory.delete(m_entityLocator.load(context));

        // A delete has no return value, so only a success marker is stored.
        context.setOutcome(new SuccessWithoutResult());
    }

    /**
     * Returns the parent's label unchanged.
     */
    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
