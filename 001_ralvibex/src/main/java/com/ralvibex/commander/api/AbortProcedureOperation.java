package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ErrorWriter;
import com.ralvibex.commander.dao.JobStepFactory;
import com.ralvibex.commander.statemachine.StateMachineOperationSupport;
import com.ralvibex.domain.AbortStatus;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.Session;
import com.ralvibex.domain.SessionType;
import com.ralvibex.domain.StepErrorCode;
import com.ralvibex.domain.StepType;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.MessageSubmitter;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithoutResult;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of the {@code abortProcedure} operation. This operation is used to abort a procedure call or
 * parallel step.
 */
@Permission(privilege = Privilege.execute, type = Job.class) public class AbortProcedureOperation
        extends StateMachineOperationSupport<AbortProcedureArguments, Void>

{

    ////////////////////////////////////////////////////////////////////////////////
    // Dependencies and Construction
    ////////////////////////////////////////////////////////////////////////////////

    private static final Log     log = LogFactory.getLog(AbortProcedureOperation.class);
    private @Lazywired ErrorWriter      m_errorWriter;
    private @Lazywired JobStepFactory   m_jobStepFactory;
    private @Lazywired MessageSubmitter   m_messageSubmitter;
    private @Lazywired Operation<?, ?>    m_abortStepOperation;

    /**
     * Construct a new operation instance.
     */
    public AbortProcedureOperation()

    {
        // UPDATE mode because this writes the error code, abort status and abortedBy on steps.
        super(AbortProcedureArguments.class, new EntityType[] { Type.jobStep });
        setMode(CrudMode.UPDATE);
    }

    /**
     * Perform the operation.
     *
     * @param context the operation context.
     *
     * @throws InterruptedException if the operation was interrupted.
     */
    @Override public void perform(@NotNull OperationContext<AbortProcedureArguments,
                    Void> context)
            throws InterruptedException

    {

        //
        // Make sure that everything's ready
        //
        super.perform(context);

        //
        // Fetch out the arguments
        //
        AbortProcedureArguments args  = context.getArguments();
        // Kept only for the log message when the step no longer exists.
        UUID                    jobStepId = args.getJobStepId();

        //
        // Load the step, if it exists.
        //
        JobStep                 jobStep = (JobStep) m_entityLocator.loadOptional(context);

        //
        // If the step doesn't exist, there is nothing to abort.
        //
        if (jobStep == null) {

            if (log.isDebugEnabled()) {
                log.debug("Step %s doesn't exist", jobStepId);
            }
            // A missing step counts as success, so aborting an already removed step is not an
            // error.
            context.setOutcome(new SuccessWithoutResult());

            return;
        }

        //
        // We can operate only on parallel steps or procedure calls.  Any other job step specified
        // here is a protocol error.
        //
        assert jobStep.getType() != StepType.leaf : String.format(
                "%s must be a procedure call or a broadcast step", jobStep);

        //
        // Short circuit step if it's already completed.  No further action is needed in
        // this case.
        //
        if (jobStep.getStatus() == JobStatus.completed) {

            if (log.isDebugEnabled()) {
                log.debug("Not aborting completed step: %s", jobStep);
            }

            // Aborting a completed step is a no-op success, so repeated aborts are harmless.
            context.setOutcome(new SuccessWithoutResult());

            return;
        }

        //
        // If the caller hasn't set the error code for the error they want the step to be
        // aborted with, then we assign the default error code of ABORTED.
        //
        StepErrorCode errorCode = args.getErrorCode();

        if (errorCode == null) {
            errorCode = StepErrorCode.ABORTED;
        }

        //
        // If the step has no abort status or no error code yet, record the error.
        //
        if (jobStep.getAbortStatus() == null || jobStep.getErrorCode() == null) {

            //
            // If no error status has been assigned, assign one.
            //
            if (jobStep.getErrorCode() == null) {
                // An existing error code is never overwritten, so the first recorded failure wins
                // over this abort.
                jobStep.setErrorCode(errorCode);
            }

            //
            // Write the reason, if any, as a step error.
            //
            String reason = args.getReason();

            // The reason is written only when the step lacked an abort status or error code, so a
            // repeat abort of a step that already has both writes no second error. A null reason
            // writes nothing.
            if (reason != null) {
                m_errorWriter.writeStepError(jobStep, errorCode, context.getUserName(), null, reason);
            }
        }

        //
        // For interactive sessions, set who aborted this procedure in the step.
        //
        Session session = context.getSession();

        // Non-interactive sessions leave abortedBy as it was.
        if (session.getType() == SessionType.interactive) {
            jobStep.setAbortedBy(session.getPrimaryAuthentication().getUserName());
        }

        //
        // Mark this step and its non-completed descendant parent steps with the
        // abort status and collect their leaf child steps.
        //
        Collection<JobStep> childSteps = setParentStepAbortStatus(context, jobStep);

        // Leaf steps are collected on both paths, but only the running path uses them.
        if (jobStep.getStatus() == JobStatus.pending) {

            //
            // The procedure hasn't started running, so only the children that
            // would run first are aborted.
            //
            abortPendingProcedure(context, jobStep);

        } else {

            //
            // Otherwise abort the outstanding leaf steps.
            //
            abortRunningProcedure(context, jobStep, childSteps);
        }

        //
        // Abort any external steps of this procedure.
        //
        m_jobStepFactory.abortAllExternalSteps(context, jobStep, args.getReason(),
                ConvertUtil.unbox(args.getForce()));

        //
        // Everything's good
        //
        context.setOutcome(new SuccessWithoutResult());
    }

    /**
     * Validates the arguments.
     *
     * @param context The operation context.
     * @throws InterruptedException if the operation was interrupted.
     */
    @Override
    public void validateArguments(@NotNull OperationContext<AbortProcedureArguments, Void> context) throws InterruptedException {
        super.validateArguments(context);

        // JobStepId is a required argument.
        Object jobStepId = context.getArguments().getJobStepId();

        // Rejects an id whose string form is empty as well as a missing one.
        if (jobStepId == null || jobStepId.toString().isEmpty()) {
            throw EcException.code(ErrorCodes.InvalidJobStepId)
                    .location(context.getArgumentSource(ArgumentName.jobStepId))
                    .message("The id of the step must be specified.")
                    .build();
        }


    }

    ////////////////////////////////////////////////////////////////////////////////
    // Implementation
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Abort a procedure step that has not started running.
     *
     * @param context
     * 		The operation context.
     * @param jobStep 
     *      The step to be aborted.
     */
    private void abortPendingProcedure(OperationContext<AbortProcedureArguments, Void> context, JobStep jobStep)

            throws InterruptedException
    {

        //
        // External children are skipped.  If the first child is serial, only
        // that child is aborted.  Otherwise the leading non-serial children are
        // aborted, up to the first serial one.
        //
        List<JobStep>         steps = jobStep.getSteps();
        AbortProcedureArguments args = context.getArguments();
        boolean force = ConvertUtil.unbox(args.getForce());

        // Stays true until a non-serial child has been aborted. Null and external children do not
        // clear it.
        boolean first = true;
        // Children [A, B, C(serial), D] abort A and B and stop at C. Children [C(serial), D] abort
        // only C.
        for (JobStep child : CollectionUtil.nullToEmpty(steps)) {

            //
            // Should never happen.
            //
            if (child == null) {
                log.error("Null child on %s", jobStep);
                continue;
            }

            //
            // Ignore any external steps.  These are handled separately.
            //
            if (child.isExternal()) {
                continue;
            }

            //
            // If this is the very first element, and it's serial,
            // Abort it and stop.
            //
            if (first && child.isSerial()) {
                chainAbortStepOperation(context, child, force);
                break;
            }

            //
            // If this is a serial element, just stop here.
            //
            if (child.isSerial()) {
                break;
            }

            //
            // Abort this non-serial element.
            //
            chainAbortStepOperation(context, child, force);
            // Once a non-serial child is aborted, a later serial child ends the loop without being
            // aborted.
            first = false;
        }

    }

    /**
     * Aborts the outstanding leaf steps of the specified job step.
     *
     * @param context The operation context.
     * @param parent The step being aborted.
     * @param childSteps The child steps
     * @throws InterruptedException if the operation was interrupted.
     */
    private void abortRunningProcedure(
        @NotNull OperationContext<AbortProcedureArguments, Void> context,
        @NotNull JobStep parent, @NotNull Iterable<JobStep> childSteps) throws InterruptedException

    {

        if (log.isDebugEnabled()) {
            log.debug("Aborting %s", parent);
        }

        AbortProcedureArguments args = context.getArguments();
        boolean force = ConvertUtil.unbox(args.getForce());

        //
        // Traverse down the family of job steps that we need to abort.
        // Make sure that the job steps which are already completed are
        // NOT aborted.
        //
        for (JobStep child : childSteps) {

            //
            // Skip over a step if it has child steps.
            // We want to abort only the leaf steps.
            //
            if (child.getStepCount() > 0) {
                // Only childless steps are aborted here. Their parents were already marked by
                // setParentStepAbortStatus.
                continue;
            }

            JobStatus     stepStatus = child.getStatus();

            //
            // Completed steps are not aborted.
            //
            if (stepStatus == JobStatus.completed) {

                if (log.isDebugEnabled()) {
                    log.debug("Not aborting completed step: %s", child);
                }

                continue;
            }

            //
            // Unless forced, alwaysRun steps are not aborted.
            //
            if (!force && child.isAlwaysRun()) {

                if (log.isDebugEnabled()) {
                    log.debug("Not aborting alwaysRun step: %s", child);
                }

                // With force, alwaysRun steps are aborted like any other step.
                continue;
            }

            // External steps are skipped below; abortAllExternalSteps handles them.
            boolean doAbort = false;

            //
            // Whether this step is forcibly aborted.
            //
            boolean useForce = force;

            //
            // Skip over any external steps.
            //
            if (child.isExternal()) {
                continue;
            }

            //
            // A pending step is aborted if it has a precondition, and forcibly
            // aborted if it is ready to start.  Runnable steps are left alone and
            // steps in any other state are aborted.
            //
            if (stepStatus == JobStatus.pending) {

                // A pending step with a precondition is aborted using the caller's force flag.
                if (!StringUtil.isEmpty(child.getPrecondition())) {
                    doAbort = true;
                }
                else if (child.isReadyToStart()) {

                    if (log.isDebugEnabled()) {
                        log.debug("Forcing abort of %s", child);
                    }

                    doAbort = true;
                    // A pending step that is ready to start is always forced, even when the caller
                    // did not ask for force.
                    useForce = true;
                }
            }
            else if (stepStatus != JobStatus.runnable) {
                // Runnable steps are left alone; any other non-completed status, such as running,
                // is aborted.
                doAbort = true;
            }

            //
            // Abort the step if so decided above.
            //
            if (doAbort) {
                // Each abort is a separate submitted message, so this loop returns before any step
                // is actually stopped.
                chainAbortStepOperation(context, child, useForce);
            }
        }
    }

    /**
     * Submit an operation to abort a single job step.
     *
     * @param context the operation context.
     * @param jobStep the job step to be aborted.
     * @param force whether to use force in the abort
     *
     * @throws InterruptedException if the thread is interrupted or cancelled.
     */
    @SuppressWarnings("ConstantConditions")
    private void chainAbortStepOperation(@NotNull OperationContext<AbortProcedureArguments, Void> context,
        @NotNull JobStep jobStep, boolean force) throws InterruptedException
    {

        if (log.isDebugEnabled()) {
            // An empty reason is passed because the reason was already written once on the
            // procedure step in perform().
            log.debug("Aborting %s (force=%b)", jobStep, force);
        }

        //
        // Chain to the abort step operation and submit it for the step's job.
        //
        context.chain(m_contextFactory, m_abortStepOperation)
            .addArgument(ArgumentName.force, force)
            .addArgument(ArgumentName.jobId, jobStep.getJob().getId())
            .addArgument(ArgumentName.jobStepId, jobStep.getId())
            .addArgument(ArgumentName.reason, "")
            .submitTo(m_messageSubmitter, context, true, EntityReference.to(jobStep.getJob()));
    }

    /**
     * Sets the abort status, ABORT or FORCE_ABORT depending on the force value, on the
     * current job step and on all of its non-completed descendant steps that are not leaf
     * steps.
     *
     * @param context
     *      The operation context.
     * @param jobStep
     *      The current job step, being aborted.
     *
     * @return All the leaf job steps whose parent steps were marked with abort status.
     */
    private @NotNull Collection<JobStep> setParentStepAbortStatus(
        @NotNull OperationContext<AbortProcedureArguments, Void> context,
        @NotNull JobStep jobStep)

    {

        // Collect all the child, leaf steps to be later aborted.
        // Set the step in abort state.
        // And keep going while there are child steps.

        Collection<JobStep> childSteps = new ArrayList<>();
        // FORCE_ABORT when force is set, ABORT otherwise; the same status goes on every marked
        // parent.
        boolean             force = ConvertUtil.unbox(
                context.getArguments().getForce());
        AbortStatus         abortStatus = force ? AbortStatus.FORCE_ABORT : AbortStatus.ABORT;
        // Stack-based depth-first walk; each step is reached once through its single parent.
        Deque<JobStep>      parentStack = new ArrayDeque<>();

        // Enqueue the root step.

        parentStack.push(jobStep);

        while (!parentStack.isEmpty()) {

            JobStep parent = parentStack.pop();

            //
            // Ignore completed steps. They have nothing to be aborted.
            //
            if (parent.getStatus() == JobStatus.completed) {
                // Skipping a completed parent also skips its whole subtree, so leaf steps under it
                // are never collected.
                continue;
            }

            //
            // Mark this parent step with the abort status.
            //
            m_jobStepFactory.setAbortStatus(parent, abortStatus);

            // Enqueue the kids.

            for (JobStep child : CollectionUtil.nullToEmpty(parent.getSteps())) {
                if (child == null) {
                    log.error("Null child on %s", parent);
                    continue;
                }

                // Collect leaf steps, descend into the others.

                if (child.getType() == StepType.leaf) {
                    // Leaf steps are collected whatever their status; abortRunningProcedure
                    // filters out completed and alwaysRun ones.
                    childSteps.add(child);
                }
                else {
                    parentStack.push(child);
                }
            }
        }

        // Empty if the root has no leaf descendants under non-completed parents.
        return childSteps;
    }
}
