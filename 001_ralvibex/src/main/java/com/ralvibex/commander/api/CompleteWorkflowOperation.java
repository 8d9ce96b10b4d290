/*
 * Completes a workflow on request and, when needed, wakes the background deleter once the main
 * work is done. perform() loads the workflow named in the arguments and logs the user's name when
 * the session is interactive. It then completes the workflow and, if that workflow is marked for
 * delete, leaves a flag in the operation context. post() runs afterwards, reads that flag, and
 * triggers the deleter only when it is true. Calling this on a workflow that is already completed
 * skips all of that work and still reports success.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.WorkflowFactory;
import com.ralvibex.commander.workflow.WorkflowArguments;
import com.ralvibex.domain.Session;
import com.ralvibex.domain.SessionType;
import com.ralvibex.domain.Severity;
import com.ralvibex.domain.Workflow;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;
import com.ralvibex.util.Triggerable;

import org.jetbrains.annotations.NotNull;

@Api(description = "Mark a workflow as completed, after which transitions will no longer be evaluated.")
@Permission(type = Workflow.class, privilege = Privilege.execute)
@RestMapping(method = HttpMethod.PUT, value = "/projects/{projectName}/workflows/{workflowName}", parameters = "request=completeWorkflow", resource = "workflow")
public class CompleteWorkflowOperation extends EntityCrudSupport<WorkflowArguments, Void> {
    @Lazywired
    private Triggerable m_backgroundDeleter;

    @Lazywired
    private WorkflowFactory m_workflowFactory;

    public CompleteWorkflowOperation() {
        // Declares workflow as the only entity type this operation locates. The mode is set to
        // READ even though the operation changes the workflow's completed state.
        super(WorkflowArguments.class, new EntityType[]{Type.workflow});
        setMode(CrudMode.READ);
    }

    @Override
    public void perform(@NotNull OperationContext<WorkflowArguments, Void> context) throws InterruptedException {
        super.perform(context);

        Workflow workflow = (Workflow) m_entityLocator.loadRequired(context, Type.workflow);

        // Completion happens once; later requests for the same workflow fall through to the
        // success outcome without logging or completing again.
        if (!workflow.isCompleted()) {
            Session session = context.getSession();
            // Only interactive sessions get a log entry naming the primary authenticated user;
            // other session types complete silently.
            if (session.getType() == SessionType.interactive) {
                // Add log entry
                m_workflowFactory.logForWorkflow(context,
                        String.format("User '%s' has completed the workflow",
                                session.getPrimaryAuthentication().getUserName()),
                        workflow,
                        Severity.INFO);
            }

            m_workflowFactory.completeWorkflow(context, workflow);

            // Checked after completeWorkflow, so the flag reflects the workflow's delete mark at
            // the point it became completed.
            if (workflow.isMarkedForDelete()) {
                // The background deleter is triggered in post()
                context.setProperty(ArgumentName.wakeupBackgroundDeleter, true);
            }
        }

        // Set on every path, including the already-completed case, so a repeated call is not an
        // error.
        context.setOutcome(new SuccessWithoutResult());
    }


    @Override
    public void post(@NotNull OperationContext<WorkflowArguments, Void> context) throws InterruptedException {
        super.post(context);

        // The property is set only on the delete-marked path in perform(); on every other path it
        // was never stored, so the deleter is left alone.
        if (ConvertUtil.unbox((Boolean) context.getProperty(ArgumentName.wakeupBackgroundDeleter))) {
            m_backgroundDeleter.trigger();
        }
    }
}
