package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.statemachine.StateMachineOperationSupport;
import com.ralvibex.context.Context;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.CommanderSystemTypes;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.StepType;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.MessageSubmitter;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.OperationPriority;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Aborts one job step by chaining to the leaf-step or procedure abort operation and submitting
 * that call against the step's job. A plain abort needs execute on the step; a forced abort also
 * needs execute on the forceAbort system object.
 */
@Api(description = "Abort a running jobStep.") @RestMapping(value = "/jobSteps/{jobStepId}", method = HttpMethod.PUT, parameters = {
        "request=abortJobStep" }, resource = "jobStep") public class AbortJobStepOperation
        extends StateMachineOperationSupport
        implements PrivilegeRequestProvider

{

    ////////////////////////////////////////////////////////////////////////////////
    // Dependencies
    ////////////////////////////////////////////////////////////////////////////////

    private static final Log              log = LogFactory.getLog(AbortJobStepOperation.class);
    private @Lazywired MessageSubmitter   m_messageSubmitter;
    private @Lazywired Operation<?, ?>    m_abortProcedureOperation;
    private @Lazywired Operation<?, ?>    m_abortStepOperation;
    private @Lazywired SystemObjectFactory m_systemObjectFactory;

    ////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////////////////////

    public AbortJobStepOperation()
    {
        // UPDATE mode because perform() writes the user-abort flag and abortedBy onto the loaded
        // step.
        super(AbortJobStepArguments.class, new EntityType[] { Type.jobStep });
        setMode(CrudMode.UPDATE);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Implementation of Operation
    ////////////////////////////////////////////////////////////////////////////////

    @Override public void perform(@NotNull OperationContext context) throws InterruptedException

    {

        //
        // Call the base class' implementation.
        //

        super.perform(context);

        //
        // Load up the job step
        //
        AbortJobStepArguments args = (AbortJobStepArguments)context.getArguments();
        // loadRequired, so an unknown step id fails here and no abort call is submitted.
        JobStep               jobStep = (JobStep)m_entityLocator.loadRequired(context, Type.jobStep);
        String                userReason = args.getReason();
        String                user = context.getUserName();
        String                reason;

        //
        // Build the reason from the user who aborted this job step and the
        // optional reason the user gave
        //
        if (StringUtil.isEmpty(userReason)) {
            // For user "u1" with no reason this gives "u1 has aborted this step"; with reason
            // "hung" it gives "u1 has aborted this step: hung".
            reason = String.format("%s has aborted this step", user);

        } else {
            reason = String.format("%s has aborted this step: %s", user, userReason);
        }

        //
        // Store who aborted this step in the job step
        //
        jobStep.setUserAbort(true);
        // Both fields are set on the step before the abort call is submitted, so they are already
        // present when the chained operation handles the step.
        jobStep.setAbortedBy(user);

        //
        // Chain to the operation that is capable of aborting the step and submit
        // it for the step's job.
        //
        m_messageSubmitter.submit(context, createAbortCall(context, jobStep,
                    ConvertUtil.unbox(args.getForce()), reason), true, EntityReference.to(
                    jobStep.getJob()));

        //
        // Everything's good
        //
        context.setOutcome(new SuccessWithoutResult());
    }

    ////////////////////////////////////////////////////////////////////////////////

    private @NotNull OperationContext<?, ?> createAbortCall(@NotNull OperationContext<?, ?> context,
        @NotNull JobStep jobStep, Boolean force,
        String abortReason) throws InterruptedException

    {

        // The guard avoids building the debug message when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("Aborting %s", jobStep);
        }

        //
        // Pick out the appropriate target operation based on the type of the job
        // step.
        //
        Operation<?, ?>        operation = (jobStep.getType() == StepType.leaf) ? m_abortStepOperation
                : m_abortProcedureOperation;

        //
        // Chain a new call from the current context.
        //
        OperationContext<?, ?> call = context.chain(m_contextFactory, operation);

        //
        // Pass the step, its job, the force flag and the reason to the call.
        //
        call.addArgument(ArgumentName.jobStepId, jobStep.getId())
            .addArgument(ArgumentName.jobId, jobStep.getJob().getId())
            .addArgument(ArgumentName.force, force)
            .addArgument(ArgumentName.reason, abortReason);

        // The call is returned unsubmitted; perform() submits it against the step's job.
        return call;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Implementation of PrivilegeRequestProvider
    ////////////////////////////////////////////////////////////////////////////////

    public @NotNull Integer getPriority()

    {

        //
        // Abort job steps as quickly as possible
        //
        Integer integer = OperationPriority.high.getNumericValue();

        // High priority applies to this request operation; the chained abort call is submitted
        // separately.
        return integer;
    }

    /**
     * Gets the privileges needed to abort the step.
     */
    public @NotNull PrivilegeRequest getPrivilegeRequest(
        @NotNull OperationContext<AbortJobStepArguments, Void> context) throws InterruptedException

    {

        //
        // Fetch out whether or not the process is being forcibly cancelled
        //
        AbortJobStepArguments args = context.getArguments();
        boolean               force = ConvertUtil.unbox(args.getForce());

        //
        // Load up the step
        //
        JobStep jobStep = (JobStep)m_entityLocator.load(context);

        //
        // If the job is just being cancelled, then the only privilege that the
        // caller needs is to be able to execute the step.
        //
        if (!force) {

            // A plain abort needs only execute on the step itself.
            PrivilegeRequest request = PrivilegeRequest.singleton(jobStep, Privilege.execute);

            return request;
        }

        //
        // If the job is being forcibly cancelled, then the caller must not only
        // be able to execute the job, but also must be able to forcibly abort
        // jobs in general.  The forceAbort system object is used to guard this
        // action.
        //
        // Create a multi-privilege request covering the forceAbort system
        // object and the step.
        //
        PrivilegeRequest request = PrivilegeRequest.multi(Privilege.execute,
                (Entity)m_systemObjectFactory.findByType(CommanderSystemTypes.forceAbort), jobStep);

        // A forced abort needs execute on both the forceAbort system object and the step, so a
        // caller allowed to run the step still cannot force it without the extra grant.
        return request;
    }

    /**
     * Delegates to the operation context specific implementation.
     */
    public @NotNull PrivilegeRequest getPrivilegeRequest(@NotNull Context context) throws InterruptedException

    {
        // Raw cast: the context passed in must be an OperationContext, or this throws
        // ClassCastException.
        return getPrivilegeRequest((OperationContext) context);
    }
} //~

//~ AbortJobStepOperation.java ////////////////////////////////////////////////////////////
