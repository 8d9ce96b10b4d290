/*
 * Aborts a job that is not yet completed. It first marks the root step and incomplete parent steps
 * with an abort status and records an abort error. For a non-external job it then chains
 * abort-step operations, either on the leading steps of a pending job or on the eligible steps
 * found by a query for a running job. It finally aborts incomplete external steps, whether or not
 * the job itself is external. Chained aborts go through the message submitter on the state machine
 * queue, and post wakes the step scheduler and counts the abort. A lock name built from the job id
 * keeps aborts of one job apart, and a forced abort also needs execute privilege on the
 * force-abort system object.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ErrorWriter;
import com.ralvibex.commander.dao.JobStepFactory;
import com.ralvibex.commander.statemachine.StateMachineOperationSupport;
import com.ralvibex.core.LockNameProvider;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.ScrollableResultsIterator;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.AbortStatus;
import com.ralvibex.domain.CommanderSystemTypes;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.Session;
import com.ralvibex.domain.SessionType;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.log.StatsdUtil;
import com.ralvibex.operation.MessageSubmitter;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.queue.ExecuteQueue;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.service.DeadlineTrigger;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.OperationPriority;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithoutResult;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.ScrollMode;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.ubercraft.statsd.StatsdLogger;

@Api(
    description = "Abort a running job.",
    mode = CrudMode.UPDATE
)
@RestMapping(
    value = "/jobs/{jobId}",
    method = HttpMethod.PUT,
    parameters = "request=abortJob",
    resource = "job"
)
public class AbortJobOperation extends StateMachineOperationSupport implements LockNameProvider<AbortJobArguments, Void>,
    PrivilegeRequestProvider<OperationContext<AbortJobArguments, Void>>
{

    private static final Log log = LogFactory.getLog(AbortJobOperation.class);
    private static final StatsdLogger STATSD_ABORTED_JOBS = StatsdUtil.get("jobs.abortedJobs");
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private DeadlineTrigger m_stepScheduler;
    @Lazywired
    private ErrorWriter m_errorWriter;
    @Lazywired
    private ExecuteQueue m_stateMachineQueue;
    @Lazywired
    private JobStepFactory m_jobStepFactory;
    @Lazywired
    private MessageSubmitter m_messageSubmitter;
    @Lazywired
    private Operation<?, ?> m_abortStepOperation;
    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;

    public AbortJobOperation()
    {
        super(AbortJobArguments.class, Type.job);
        setMode(CrudMode.UPDATE);
    }

    @Override
    public void perform(@NotNull final OperationContext context) throws InterruptedException
    {
        super.perform(context);
        // The job is located from the context arguments and must exist; a completed job ends here
        // as a success without changes, so aborting it again is not an error.
        Job job = m_entityLocator.loadRequired(context);
        if (job.getStatus() == JobStatus.completed) {
            if (log.isDebugEnabled()) {
                log.debug("Not aborting completed job: %s", job);
            }
            context.setOutcome(new SuccessWithoutResult());
            return;
        }

        // Runs before any step is aborted and also for external jobs, so the abort status and
        // reason are recorded in every case.
        updateJob(context, job);
        if (!job.isExternal()) {
            if (job.getStatus() == JobStatus.pending) {
                abortPendingJob(context, job);
            } else {
                abortRunningJob(context, job);
            }
        }

        // Runs for both internal and external jobs, because external steps are skipped by the
        // pending and running paths.
        abortExternalJobSteps(context, job);
        context.setOutcome(new SuccessWithoutResult());
    }

    @Override
    public void post(@NotNull final OperationContext context) throws InterruptedException
    {
        super.post(context);
        // Called after perform, so the scheduler is triggered only once all chained aborts have
        // been submitted.
        m_stepScheduler.trigger();

        if (StatsdUtil.isStatsdEnabled()) {
            STATSD_ABORTED_JOBS.infoCount();
        }
    }

    /**
     * Aborts any external steps.
     */
    void abortExternalJobSteps(@NotNull final OperationContext<AbortJobArguments, Void> context,
        @NotNull Job job) throws InterruptedException
    {
        AbortJobArguments args = context.getArguments();
        boolean force = ConvertUtil.unbox(args.getForce());
        String reason = args.getReason();
        // Selects this job's external steps that are not completed, read forward-only with a fetch
        // size of 100 rather than loaded as one list.
        Criteria criteria =
            m_dao.criteria(Type.jobStep).add(Restrictions.eq("job", job)).add(
                Restrictions.eq("external", true)).add(
                    Restrictions.not(Restrictions.eq("status", JobStatus.completed))).setFetchSize(100).setComment(
                        "abortExternalJob");
        try (ResultsIterator<JobStep> jobSteps = new ScrollableResultsIterator<>(criteria.scroll(ScrollMode.FORWARD_ONLY))) {
            for (JobStep jobStep : jobSteps) {
                // Without force, alwaysRun steps keep running; with force they are aborted too.
                if (force || !jobStep.isAlwaysRun()) {
                    m_jobStepFactory.abortExternalStep(context, jobStep, reason, force);
                }
            }
        }
    }

    /**
     * Aborts a pending job by chaining the abort operation on the first step if it is serial, or otherwise on the
     * leading parallel steps up to the next serial step.
     */
    void abortPendingJob(@NotNull final OperationContext<AbortJobArguments, Void> context,
        @NotNull Job job) throws InterruptedException
    {
        // Example: steps [parallel A, parallel B, serial C] chain aborts on A and B and stop at C,
        // while [serial A, parallel B] chains only A. Null and external steps are skipped and do
        // not clear the first flag.
        List<JobStep> steps = job.getSteps();
        if (!CollectionUtil.isEmpty(steps)) {
            assert steps != null;
            AbortJobArguments args = context.getArguments();
            boolean force = ConvertUtil.unbox(args.getForce());
            boolean first = true;
            for (JobStep jobStep : steps) {
                if (jobStep == null) {
                    log.error("Null step in %s", job);
                    continue;
                }
                if (jobStep.isExternal()) {
                    // External steps are handled by abortExternalJobSteps
                    continue;
                }

                if (first && jobStep.isSerial()) {
                    // Only the first serial step is aborted
                    chainAbortStepOperation(context, jobStep, force);
                    break;
                } else if (jobStep.isSerial()) {
                    // Stop processing, because we've reached the first serial step after some parallel steps:
                    break;
                }

                chainAbortStepOperation(context, jobStep, force);
                first = false;
            }
        } else if (job.getStepCount() == 0) {
            // No steps: abort the root step, if any
            JobStep root = job.getRootStep();
            if (root == null) {
                log.info("No steps in job %s", job);
            } else {
                // The root step is always aborted with force true, whatever the force argument
                // says. If the step list is empty but the step count is not zero, nothing is
                // chained.
                chainAbortStepOperation(context, root, true);
            }
        }
    }

    void abortRunningJob(@NotNull final OperationContext<AbortJobArguments, Void> context,
        @NotNull Job job) throws InterruptedException
    {
        if (log.isDebugEnabled()) {
            log.debug("Aborting %s", job);
        }
        AbortJobArguments args = context.getArguments();
        boolean force = ConvertUtil.unbox(args.getForce());
        // Matches steps that are not completed, not broadcast and have no subprocedure or
        // subprocess, plus pending steps that carry a composite precondition.
        Criteria criteria = m_dao.criteria(Type.jobStep);
        criteria.add(Restrictions.eq("job", job)).add(
            // Incomplete plain steps, or pending steps with a composite precondition
            Restrictions.or(Restrictions.and(
                Restrictions.not(Restrictions.eq("status", JobStatus.completed)),
                Restrictions.and(
                    Restrictions.eq("broadcast", false),
                    Restrictions.or(
                        Restrictions.isNull("subprocedure"),
                        Restrictions.eq("subprocedure", "")),
                    Restrictions.or(
                        Restrictions.isNull("subprocess"),
                        Restrictions.eq("subprocess", "")))),
            Restrictions.and(
                Restrictions.eq("status", JobStatus.pending),
                Restrictions.isNotNull("compositePrecondition.string")))).setFetchSize(100)
            .setComment("abortRunningJob");
        // Added before scroll is called, so without force the query itself drops alwaysRun steps.
        if (!force) {
            criteria.add(Restrictions.eq("alwaysRun", false));
        }
        try (ResultsIterator<JobStep> jobSteps = new ScrollableResultsIterator<>(criteria.scroll(ScrollMode.FORWARD_ONLY))) {
            for (JobStep jobStep : jobSteps) {
                boolean forceStep = force;

                // Only steps with no process name that are not external are considered. A pending
                // step is aborted only when ready to start and is then always forced. A runnable
                // step is skipped, and every other status is aborted with the requested force.
                if ((StringUtil.isEmpty(jobStep.getProcessName())) && !jobStep.isExternal()) {
                    boolean abortStep = false;
                    if (jobStep.getStatus() == JobStatus.pending) {
                        if (jobStep.isReadyToStart()) {
                            if (log.isDebugEnabled()) {
                                log.debug("Forcing abort of %s", jobStep);
                            }
                            abortStep = true;
                            forceStep = true;
                        }
                    } else if (jobStep.getStatus() != JobStatus.runnable) {
                        abortStep = true;
                    }

                    if (abortStep) {
                        chainAbortStepOperation(context, jobStep, forceStep);
                    }
                }
            }
        }
    }

    void chainAbortStepOperation(@NotNull final OperationContext<AbortJobArguments, Void> context,
        @NotNull JobStep jobStep, boolean force) throws InterruptedException
    {
        context.setQueue(m_stateMachineQueue); // This step joins the state machine queue
        if (log.isDebugEnabled()) {
            log.debug("Aborting %s (force=%b)", jobStep, force);
        }
        // The chained call gets the force flag, the step and job ids and an empty reason, and is
        // submitted with a reference to the job. The queue is set again on every call, but it is
        // always the same queue.
        context.chain(m_contextFactory, m_abortStepOperation).addArgument(ArgumentName.force, force).addArgument(
            ArgumentName.jobStepId, jobStep.getId()).addArgument(ArgumentName.jobId, jobStep.getJob().getId()).addArgument(ArgumentName.reason, "").submitTo(
                m_messageSubmitter, context, true, EntityReference.to(jobStep.getJob()));
    }

    /**
     * Records the abort on the job. setAbortStatus returns the status that was applied to the
     * root, and that returned value, not the requested one, is then given to each incomplete
     * parent step.
     */
    void updateJob(@NotNull final OperationContext<AbortJobArguments, Void> context, @NotNull Job job)
    {
        AbortJobArguments args = context.getArguments();
        boolean force = ConvertUtil.unbox(args.getForce());
        AbortStatus abortStatus = force ? AbortStatus.FORCE_ABORT : AbortStatus.ABORT;
        // Mark the root step as aborting:
        abortStatus = m_jobStepFactory.setAbortStatus(job.getRootStep(), abortStatus);

        Session session = context.getSession();
        String user = context.getUserName();
        String reason = args.getReason();
        // Only interactive sessions record who aborted the job.
        if (session.getType() == SessionType.interactive) {
            job.setAbortedBy(user);
        }
        if (StringUtil.isEmpty(reason)) {
            // Example: user admin with no reason gives "admin has aborted this job".
            reason = String.format("%s has aborted this job", user);
        }
        // Don't write the same abort reason twice
        String errorMessage = job.getErrorMessage();
        // The check is a substring match on the existing error message, so a reason already
        // contained in it is not written again.
        if (errorMessage == null || !errorMessage.contains(reason)) {
            m_errorWriter.writeJobError(job, ErrorCodes.Aborted, context.getUserName(), null, reason);
        }

        // Mark all incomplete parent steps as aborting:
        List<JobStep> steps = m_jobStepFactory.findIncompleteParentSteps(job);
        for (JobStep step : steps) {
            m_jobStepFactory.setAbortStatus(step, abortStatus);
        }
    }

    @NotNull
    @NonNls
    @Override
    public Collection<String> getLockNames(@NotNull OperationContext<AbortJobArguments, Void> context)
    {
        // Example: jobId 42 gives the lock "abortJob-42". Aborts of the same job share that lock,
        // while aborts of different jobs do not conflict.
        return Collections.singleton("abortJob-" + context.getArguments().getJobId());
    }

    @NotNull
    @Override
    public Integer getPriority()
    {
        // Aborts run at high priority.
        return OperationPriority.high.getNumericValue();
    }

    @NotNull
    @Override
    public PrivilegeRequest getPrivilegeRequest(
        @NotNull OperationContext<AbortJobArguments, Void> context) throws InterruptedException
    {
        AbortJobArguments args = context.getArguments();
        boolean force = ConvertUtil.unbox(args.getForce());
        Job job = m_entityLocator.load(context);
        // A forced abort needs execute on both the force-abort system object and the job; a normal
        // abort needs execute on the job only.
        if (force) {
            return PrivilegeRequest.multi(Privilege.execute, m_systemObjectFactory.findByType(
                CommanderSystemTypes.forceAbort),
                job);
        } else {
            return PrivilegeRequest.singleton(job, Privilege.execute);
        }
    }

}
