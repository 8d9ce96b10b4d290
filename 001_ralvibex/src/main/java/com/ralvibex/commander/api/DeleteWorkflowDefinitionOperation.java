/*
 * Deletes a workflow definition, reached by a DELETE on the project and workflow definition path,
 * and requires modify privilege on the project. After the parent's perform, the entity locator
 * loads the workflow definition from the context and the workflow definition factory deletes it;
 * any removal of its state and transition definitions happens inside that factory call. The
 * outcome is a success with no result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Project;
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

@Api(description = "Deletes a workflow definition, including all state and transition definitions.", mode =
        CrudMode.DELETE)
@Permission(privilege = Privilege.modify, type = Project.class)
@RestMapping(value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}",
        method = HttpMethod.DELETE)
public class DeleteWorkflowDefinitionOperation
        extends AbstractWorkflowDefinitionOperation<WorkflowDefinitionArguments, Void>
{

    /*------------------------------------------------------------
    * METHODS
    *------------------------------------------------------------*/

    public DeleteWorkflowDefinitionOperation() {
        // Supplies the argument interface to the parent.
        super(WorkflowDefinitionArguments.class);
        // Declares delete mode, matching the Api annotation.
        setMode(CrudMode.DELETE);
    }

    /**
     * Deletes the specified workflow definition and its children.
     *
     * @param context the context for this operation
     * @throws InterruptedException if the operation is interrupted
     */
    @Override
    public void perform(@NotNull OperationContext<WorkflowDefinitionArguments, Void> context)
            throws InterruptedException
    {
        // The parent's steps run before the definition is loaded.
        super.perform(context);

        // The definition is resolved from the project and workflow definition names in the
        // context.
        WorkflowDefinition workflowDefinition = m_entityLocator.load(context);
        // This operation makes a single factory call and deletes no child definitions itself.
        m_workflowDefinitionFactory.delete(workflowDefinition);
        // Records success without a result.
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
