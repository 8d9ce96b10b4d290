/*
 * Deletes one transition definition of a workflow definition through a DELETE on its project,
 * workflow definition and transition definition path, requiring modify privilege on the state
 * definition type. The parent's perform runs first, the entity locator loads the transition
 * definition from the context, the transition definition factory deletes it, and a success with no
 * result is recorded.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.StateDefinition;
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

@Api(description = "Deletes a transition definition.", mode = CrudMode.DELETE)
@Permission(privilege = Privilege.modify, type = StateDefinition.class)
@RestMapping(value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/transitionDefinitions/" +
        "{transitionDefinitionName}", method = HttpMethod.DELETE)
public class DeleteTransitionDefinitionOperation
        extends AbstractTransitionDefinitionOperation<TransitionDefinitionArguments, Void>
{

    /*------------------------------------------------------------
    * METHODS
    *------------------------------------------------------------*/

    public DeleteTransitionDefinitionOperation() {
        // Passes the argument interface to the parent.
        super(TransitionDefinitionArguments.class);
        // Declares delete mode, matching the Api annotation.
        setMode(CrudMode.DELETE);
    }

    /**
     * Deletes the specified transition definition.
     *
     * @param context the context for this operation
     * @throws InterruptedException if the operation is interrupted
     */
    @Override
    public void perform(@NotNull OperationContext<TransitionDefinitionArguments, Void> context)
            throws InterruptedException
    {
        // The parent's steps run before the target is loaded.
        super.perform(context);

        // The entity locator resolves the transition definition from the context, and the factory
        // deletes the loaded object.
        m_transitionDefinitionFactory.delete(m_entityLocator.load(context));
        // No result is returned, only a success marker.
        context.setOutcome(new SuccessWithoutResult());
    }

    /**
     * Uses the parent's label unchanged.
     */
    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
