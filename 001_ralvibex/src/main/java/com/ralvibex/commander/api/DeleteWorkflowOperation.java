/*
 * Deletes a workflow on the REST delete route, requiring modify privilege on its project. When
 * deleteProcesses is true, each state's sub-workflow is queued for deletion through this same
 * operation, and each state's job is queued to the job-delete operation, all on the API queue. The
 * workflow itself is deleted after that. A workflow that cannot be found counts as a successful
 * delete and needs no privilege.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.State;
import com.ralvibex.domain.Workflow;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.queue.ExecuteQueue;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@Api(description = "Deletes a workflow, including all states and transitions.", mode = CrudMode.DELETE)
@RestMapping(value = "/projects/{projectName}/workflows/{workflowName}", method = HttpMethod.DELETE)
public class DeleteWorkflowOperation extends AbstractWorkflowOperation
        implements PrivilegeRequestProvider<OperationContext<DeleteWorkflowArguments, Void>> {
    /**
     * Receives the chained delete requests for sub-workflows and jobs.
     */
    @Lazywired
    private ExecuteQueue m_apiQueue;
    /**
     * Runs for each job held by a state and is given only the job id.
     */
    @Lazywired
    private Operation<?, ?> m_deleteJobOperation;

    public DeleteWorkflowOperation() {
        super(DeleteWorkflowArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext context)
            throws InterruptedException {
        super.perform(context);
        // A missing workflow ends here with success, so repeating a delete does not fail.
        Workflow workflow = (Workflow) m_entityLocator.load(context);
        if (workflow == null) {
            context.setOutcome(new SuccessWithoutResult());
            return;
        }
        m_workflowFactory.completeWorkflow(context, workflow);
        if (ConvertUtil.unbox(((DeleteWorkflowArguments) context.getArguments())
                .getDeleteProcesses())) {
            // A null state list counts as empty. A state that has a sub-workflow has its job
            // ignored.
            for (State state : CollectionUtil.nullToEmpty(workflow.getStates())) {
                Workflow subWorkflow = state.getSubworkflow();
                if (subWorkflow != null) {
                    // Chains this same operation and names the sub-workflow by its own project and
                    // workflow name, which may differ from the parent's.
                    OperationContext<?, ?> subContext = (OperationContext<?, ?>) context
                            .chain(m_contextFactory, context.getOperation(),
                                    null);
                    subContext
                            .addArgument(ArgumentName.projectName,
                                    subWorkflow.getProject().getName())
                            .addArgument(ArgumentName.workflowName,
                                    subWorkflow.getName()).submitTo(m_apiQueue);
                }
                else {
                    Job job = state.getJob();
                    if (job != null) {
                        OperationContext<?, ?> subContext = (OperationContext<?, ?>) context
                                .chain(m_contextFactory, m_deleteJobOperation,
                                        null);
                        subContext.addArgument(ArgumentName.jobId, job.getId())
                                .submitTo(m_apiQueue);
                    }
                }
            }
        }
        // Runs right after the child deletes are submitted; nothing here waits on them.
        m_workflowFactory.delete(workflow);
        context.setOutcome(new SuccessWithoutResult());
    }

    @Override
    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<DeleteWorkflowArguments, Void> context)
            throws InterruptedException {
        // loadOptional lets a missing workflow yield an empty request instead of an error, which
        // matches perform's success on a missing workflow.
        Workflow workflow = (Workflow) m_entityLocator.loadOptional(context);
        if (workflow == null) {
            return PrivilegeRequest.empty();
        }
        else {
            return PrivilegeRequest.singleton(workflow
                    .getProject(),
                    Privilege.modify);
        }
    }

    @Override
    public @NotNull String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
