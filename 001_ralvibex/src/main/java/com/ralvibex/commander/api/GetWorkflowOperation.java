/*
 * Returns one workflow, named in the path under its project, as a read-only REST lookup guarded by
 * a read permission on Workflow. perform runs the inherited step, loads the workflow through the
 * entity locator and sets it as the successful outcome in the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.workflow.WorkflowArguments;
import com.ralvibex.domain.Workflow;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * Find a workflow by name.
 *
 */
@Api(
    description = "Find a workflow by name.",
    mode = CrudMode.READ
)
@Permission(privilege = Privilege.read, type = Workflow.class)
@RestMapping(value = "/projects/{projectName}/workflows/{workflowName}")
public class GetWorkflowOperation extends AbstractWorkflowOperation<WorkflowArguments, Workflow> {

    public GetWorkflowOperation() {
        super(WorkflowArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<WorkflowArguments, Workflow> context) throws InterruptedException {
        super.perform(context);

        // The cast relies on the locator handing back a Workflow for this operation's workflow
        // arguments.
        Workflow workflow = (Workflow) m_entityLocator.loadRequired(context);
        context.setOutcome(new SuccessWithResult(workflow, InfosetViews.Details.class));
    }

    /**
     * Only delegates to the inherited label, so the override changes nothing.
     */
    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
