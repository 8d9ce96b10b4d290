/*
 * Completes a job step from caller-supplied arguments and then reports the completion upward
 * through the job step factory. External steps may first receive an outcome and an exit code. Each
 * is then either completed or only given a finish date, depending on whether it is ready. A forced
 * request instead completes the whole subtree under the step. The operation always runs in UPDATE
 * mode, and processCompleteStep expects the step to be loaded already.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.commander.dao.JobStepFactory;
import com.ralvibex.commander.dao.LogEntryFactory;
import com.ralvibex.domain.JobOutcome;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.domain.JobStep;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.operation.RequeueableOperation;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractCompleteJobStepOperation<A extends CompleteArguments, R>
    extends EntityCrudSupport<A, Void>
    implements PrivilegeRequestProvider<OperationContext<A, R>>, RequeueableOperation
{
    private static final Log log = LogFactory.getLog(AbstractCompleteJobStepOperation.class);
    /**
     * The jobStepFactory
     */
    @Lazywired
    private JobStepFactory m_jobStepFactory;

    /**
     * The logEntryFactory used to compute log entries
     */
    @Lazywired
    protected LogEntryFactory m_logEntryFactory;

    protected AbstractCompleteJobStepOperation()
    {
    }

    AbstractCompleteJobStepOperation(@NotNull Class<A> argClass)
    {
        super(argClass);

        // Fixes the CRUD mode to UPDATE, because completing a step changes an existing entity
        // rather than creating one.
        setMode(CrudMode.UPDATE);
    }

    protected void processCompleteStep(@NotNull OperationContext<A, Void> context, @NotNull JobStep jobStep)
        throws InterruptedException
    {
        CompleteArguments args = context.getArguments();

        Integer exitCode = context.getArgument(ArgumentName.exitCode);

        final boolean force = ConvertUtil.unbox(args.getForce());

        final JobOutcome outcome = args.getOutcome();

        // Outcome and exit code are applied only to external steps; for any other step the
        // supplied values are ignored, even when force is set.
        if (jobStep.isExternal() && outcome != null) {
            m_jobStepFactory.setOutcome(jobStep, outcome);
        }
        if (jobStep.isExternal() && exitCode != null) {
            jobStep.setExitCode(exitCode);
        }
        // A forced completion ignores both step kind and readiness: the step and each descendant
        // not already completed are completed, and then the parent is told.
        if (force) {
            completeAllSteps(context, jobStep);
            m_jobStepFactory.propagateCompletion(context, jobStep.getParent());
        } else if (jobStep.isExternal()) {
            // Only external steps can be completed here...
            if (jobStep.isReadyToComplete()) {
                // TODO should we bother to change the outcome here if the provided outcome is worse
                m_jobStepFactory.completeExternalStep(context, jobStep);
                // Completion is propagated to the parent only after the step itself is completed,
                // so the parent sees the updated state.
                m_jobStepFactory.propagateCompletion(context, jobStep.getParent());
            } else {
                // An external step that is not ready only gets its finish date recorded, and
                // nothing is propagated. A non-external step without force is left untouched.
                m_jobStepFactory.setFinishDate(jobStep);
            }
        }

    }

    /**
     * Walks the tree depth-first with an explicit stack rather than recursion. A step that is
     * already completed is skipped together with its whole subtree, since its children are never
     * pushed. Example: root A has children B (completed, with child D) and C; A and C are
     * completed, while B and D are not visited.
     */
    void completeAllSteps(@NotNull OperationContext<A, Void> context, @NotNull JobStep jobStep)
        throws InterruptedException
    {
        Deque<JobStep> steps = new ArrayDeque<>();
        steps.push(jobStep);
        // Walk the step tree, completing every step that is not already completed
        while (!steps.isEmpty()) {
            JobStep step = steps.pop();
            if (step.getStatus() == JobStatus.completed) {
                continue;
            }
            m_jobStepFactory.completeExternalStep(context, step);

            for (JobStep child : CollectionUtil.nullToEmpty(step.getSteps())) {
                if (child == null) {
                    // Null children are logged and skipped
                    log.error("Null child on %s", step);
                } else {
                    steps.push(child);
                }
            }
        }
    }
}
