/*
 * Loads one workflow definition from the project and name in its arguments and returns it as the
 * result, within a read-only transaction.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.WorkflowDefinition;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * Retrieve a workflow definition by name.
 */
@Api(
        description = "Find a workflow definition by name.",
        mode = CrudMode.READ)
@Permission(privilege = Privilege.read, type = WorkflowDefinition.class)
@RestMapping("/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}")
public class GetWorkflowDefinitionOperation
        extends AbstractWorkflowDefinitionOperation<WorkflowDefinitionArguments, WorkflowDefinition> {

    public GetWorkflowDefinitionOperation() {
        super(WorkflowDefinitionArguments.class);
        // The mode is fixed once in the constructor; this operation only reads.
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<WorkflowDefinitionArguments, WorkflowDefinition> context)
            throws InterruptedException {
        super.perform(context);
        // The entity type is given explicitly, so the locator resolves a workflow definition; with
        // loadRequired, a missing definition does not produce a result.
        WorkflowDefinition workflowDefinition = m_entityLocator.loadRequired(context, Type.workflowDefinition);
        context.setOutcome(new SuccessWithResult(workflowDefinition));
    }
}
