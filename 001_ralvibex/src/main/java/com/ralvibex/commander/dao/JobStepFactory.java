package com.ralvibex.commander.dao;

import com.ralvibex.commander.Type;
import com.ralvibex.context.ContextStack;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.EntityFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.ScrollableResultsIterator;
import com.ralvibex.domain.AbortStatus;
import com.ralvibex.domain.AbstractStep;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.ErrorHandling;
import com.ralvibex.domain.EventType;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobImpl;
import com.ralvibex.domain.JobOutcome;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.JobStepImpl;
import com.ralvibex.domain.PersistentCredential;
import com.ralvibex.domain.ProcedureStep;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.domain.ProcessStepProperties;
import com.ralvibex.domain.StepErrorCode;
import com.ralvibex.domain.StepProperties;
import com.ralvibex.domain.StepType;
import com.ralvibex.domain.TimeLimitUnits;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.notifier.EmailNotificationSender;
import com.ralvibex.operation.ContextFactory;
import com.ralvibex.operation.MessageSubmitter;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.statemachine.SMEventBroadcaster;
import com.ralvibex.transaction.TransactionState;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.BeanSupplier;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.Triggerable;

import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.hibernate.ScrollMode;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the steps of jobs and takes them through their run: a step completes with an outcome, a
 * parent step once its steps have, with the worst of theirs, and the job with its root step; the
 * schedule that launched the job is then told.
 */
public class JobStepFactory implements EntityFactory<JobStep> {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private JobFactory m_jobFactory;
    @Lazywired
    private EmailNotificationSender m_emailNotificationSender;
    @Lazywired
    private ActualParameterFactory m_actualParameterFactory;
    @Lazywired
    private ContextFactory m_contextFactory;
    @Lazywired
    private ErrorWriter m_errorWriter;
    @Lazywired
    private BeanSupplier<SMEventBroadcaster> m_jobEventBroadcasterSupplier;
    @Lazywired
    private FlowRuntimeFactory m_flowRuntimeFactory;
    @Lazywired
    private WorkflowFactory m_workflowFactory;
    @Lazywired
    private MessageSubmitter m_messageSubmitter;
    @Lazywired
    private ResourceUsageFactory m_resourceUsageFactory;
    @Lazywired
    private Operation<?, ?> m_triggerScheduleOperation;
    @Lazywired
    private Triggerable m_backgroundDeleter;

    @NotNull
    @Override
    public Type getType() {
        return Type.jobStep;
    }

    @Nullable
    @Override
    public JobStep findById(@NotNull UUID id) {
        return m_dao.get(JobStepImpl.class, id);
    }

    @NotNull
    @Override
    public ResultsIterator<JobStep> findAll() {
        return new ScrollableResultsIterator<>(m_dao.criteria(JobStepImpl.class).scroll(ScrollMode.FORWARD_ONLY));
    }

    /**
     * Steps go with their jobs: deletes every job.
     */
    @Override
    public int deleteAll() {
        int count = ((Number) m_dao.createQuery("select count(*) from JobStep").setComment("deleteAll").uniqueResult())
                .intValue();
        m_jobFactory.deleteAll();
        return count;
    }

    /**
     * Steps have no names of their own to be found by: the value is the step's id.
     */
    @Nullable
    @Override
    public JobStep find(@Nullable Entity container, @NotNull Object value) {
        UUID id = JobFactory.toId(value);
        return id == null ? null : findById(id);
    }

    /**
     * The step's parent, or for the root step its job.
     */
    @NotNull
    @Override
    public Entity getContainer(@NotNull JobStep step) {
        return step.getParent() != null ? step.getParent() : step.getJob();
    }

    @NotNull
    @Override
    public Entity getAclGraphParent(@NotNull JobStep step) {
        return getContainer(step);
    }

    /**
     * A new step, the last under the parent, with its key.
     */
    @NotNull
    public JobStep create(@NotNull JobStep parent, @NotNull String name) {
        JobStepImpl step = new JobStepImpl(parent.getJob(), parent, name);
        m_dao.assignKey(step);
        return step;
    }

    /**
     * Copies the step properties the arguments give onto the step, of a procedure or a job.
     */
    public void setStepProperties(@NotNull Entity step, @NotNull StepProperties args) {
        ((AbstractStep) step).setStepProperties(args);
    }

    /**
     * Copies the process step properties the arguments give onto the process step.
     */
    public void setProcessStepProperties(@NotNull ProcessStep step, @NotNull ProcessStepProperties args) {
        ((AbstractStep) step).setProcessStepProperties(args);
    }

    /**
     * Gives the job step what the procedure step it runs has: its properties, the credentials
     * attached to it (by path) and the parameters it passes.
     */
    public void resetProperties(@NotNull JobStep step, @NotNull ProcedureStep procedureStep) {
        ((AbstractStep) step).copyStepProperties((AbstractStep) procedureStep);
        step.setProcedureStep(procedureStep);
        for (PersistentCredential credential : procedureStep.getAttachedCredentials()) {
            step.getAttachedCredentials().put(credential.getCanonicalPath(null).toString(), EntityReference.to(credential));
        }
        if (procedureStep.getActualParameters() != null) {
            m_actualParameterFactory.handleActualParameters(step, false, procedureStep.getActualParameters()
                    .getProperties().values().stream().filter(property -> property.getValue() instanceof String)
                    .collect(Collectors.toMap(property -> property.getName(), property -> (String) property.getValue())));
        }
    }

    /**
     * Sets how long the step may run.
     *
     * @param clear whether no time limit removes the step's own
     * @throws EcException InvalidTimeLimit when the limit is not a positive number
     */
    public void configureTimeLimit(@NotNull OperationContext<?, ?> context, @NotNull JobStep step,
                                   @Nullable String timeLimit, @Nullable TimeLimitUnits units, boolean clear) {
        AbstractStep target = (AbstractStep) step;
        if (StringUtil.isEmpty(timeLimit)) {
            if (clear) {
                target.setTimeLimit(null);
            }
        } else {
            try {
                if (Double.parseDouble(timeLimit) <= 0) {
                    throw new NumberFormatException(timeLimit);
                }
            } catch (NumberFormatException e) {
                throw EcException.code(ErrorCodes.InvalidTimeLimit).location(context.getArgumentSource(ArgumentName.timeLimit))
                        .message("The time limit '%s' is not a positive number", timeLimit).build();
            }
            target.setTimeLimit(timeLimit);
        }
        if (units != null) {
            target.setTimeLimitUnits(units);
        }
    }

    /**
     * The job's steps that hold steps and have not completed, the root among them.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public List<JobStep> findIncompleteParentSteps(@NotNull Job job) {
        List<JobStep> steps = m_dao.criteria(JobStepImpl.class).add(Restrictions.eq("job", job))
                .add(Restrictions.ne("status", JobStatus.completed)).setComment("findIncompleteParentSteps").list();
        return steps.stream().filter(step -> step.getType() != StepType.leaf).collect(Collectors.toList());
    }

    /**
     * Marks the step as being aborted; a forced abort stays forced.
     *
     * @return the abort status the step now has
     */
    @NotNull
    public AbortStatus setAbortStatus(@NotNull JobStep step, @NotNull AbortStatus abortStatus) {
        AbortStatus effective = step.getAbortStatus() == AbortStatus.FORCE_ABORT ? AbortStatus.FORCE_ABORT : abortStatus;
        ((JobStepImpl) step).setAbortStatus(effective);
        return effective;
    }

    /**
     * Sets the step's status, and for the root step its job's; a step that starts running gets its
     * start time, and its notifiers send.
     */
    public void setStatus(@NotNull JobStep step, @NotNull JobStatus status) {
        ((JobStepImpl) step).setStatus(status);
        Date now = new Date();
        if (status == JobStatus.running && ((JobStepImpl) step).getStart() == null) {
            step.setStart(now);
            m_emailNotificationSender.stepEvent(ContextStack.getCurrentContext(), step, EventType.onStart);
        }
        if (step.getParent() == null) {
            JobImpl job = (JobImpl) step.getJob();
            job.setStatus(status);
            if (status == JobStatus.running && job.getStart() == null) {
                job.setStart(now);
            }
        }
    }

    /**
     * Sets the step's outcome, and for the root step its job's.
     */
    public void setOutcome(@NotNull JobStep step, @Nullable JobOutcome outcome) {
        ((JobStepImpl) step).setOutcome(outcome);
        if (step.getParent() == null) {
            ((JobImpl) step.getJob()).setOutcome(outcome);
        }
    }

    /**
     * Records that the step was asked to finish, for a step that must wait for its own steps.
     */
    public void setFinishDate(@NotNull JobStep step) {
        ((JobStepImpl) step).setFinish(new Date());
    }

    /**
     * Completes an external step with the outcome it was given, else that of its steps.
     */
    public void completeExternalStep(@NotNull OperationContext<?, ?> context, @NotNull JobStep step) {
        SMEventBroadcaster broadcaster = m_jobEventBroadcasterSupplier.create();
        complete(context, step, ((JobStepImpl) step).getOutcome(), broadcaster);
        broadcaster.broadcast(context);
    }

    /**
     * Completes the step if it is ready to: a running step whose steps have finished, or an
     * external one asked to finish; its parent may then complete too.
     */
    public void propagateCompletion(@NotNull OperationContext<?, ?> context, @Nullable JobStep step) {
        SMEventBroadcaster broadcaster = m_jobEventBroadcasterSupplier.create();
        propagateCompletion(context, step, broadcaster);
        broadcaster.broadcast(context);
    }

    /**
     * Aborts an external step: it completes in error, as aborted.
     *
     * @param force whether the abort was forced
     */
    public void abortExternalStep(@NotNull OperationContext<?, ?> context, @NotNull JobStep step, @Nullable String reason,
                                  boolean force) {
        SMEventBroadcaster broadcaster = m_jobEventBroadcasterSupplier.create();
        abortExternal(context, step, reason, force, broadcaster);
        broadcaster.broadcast(context);
    }

    /**
     * Aborts the incomplete external steps under the step; those that always run only when forced.
     */
    public void abortAllExternalSteps(@NotNull OperationContext<?, ?> context, @NotNull JobStep step,
                                      @Nullable String reason, boolean force) {
        SMEventBroadcaster broadcaster = m_jobEventBroadcasterSupplier.create();
        Deque<JobStep> steps = new ArrayDeque<>(((JobStepImpl) step).getChildren());
        while (!steps.isEmpty()) {
            JobStep child = steps.pop();
            steps.addAll(((JobStepImpl) child).getChildren());
            if (child.isExternal() && !child.inCompletedState() && (force || !child.isAlwaysRun())) {
                abortExternal(context, child, reason, force, broadcaster);
            }
        }
        broadcaster.broadcast(context);
    }

    /**
     * Completes the step: a step holding steps ends with the worst of their outcomes and the one
     * given, in error when it was aborted; the job's outcome is the worst so far. Its notifiers send,
     * the steps waiting on it are told, and its parent may complete.
     */
    public void complete(@NotNull OperationContext<?, ?> context, @NotNull JobStep step, @Nullable JobOutcome outcome,
                         @NotNull SMEventBroadcaster broadcaster) {
        JobStepImpl target = (JobStepImpl) step;
        if (!target.getChildren().isEmpty()) {
            outcome = target.getAbortStatus() != null ? JobOutcome.error : target.getChildren().stream()
                    .map(child -> passedOn((JobStepImpl) child, ((JobStepImpl) child).getOutcome()))
                    .reduce(worst(outcome, JobOutcome.success), JobStepFactory::worst);
        }
        outcome = outcome == null ? JobOutcome.success : outcome;
        setStatus(step, JobStatus.completed);
        setOutcome(step, outcome);
        target.setFinish(new Date());
        m_resourceUsageFactory.releaseStepResource(step, false);
        JobImpl job = (JobImpl) step.getJob();
        job.setOutcome(worst(job.getOutcome(), passedOn(target, outcome)));
        if (step.getParent() == null) {
            job.setFinish(target.getFinish());
            m_workflowFactory.handleJobCompletion(context, job);
            if (job.getDeleted() != null) {
                TransactionState.afterCommit(m_backgroundDeleter::trigger);
            }
            m_flowRuntimeFactory.handleJobCompletion(context, job);
            if (job.isScheduleFired() && job.getLiveSchedule() != null) {
                context.chain(m_contextFactory, m_triggerScheduleOperation).addArgument(ArgumentName.jobId, job.getId())
                        .addArgument(ArgumentName.scheduleId, job.getLiveSchedule().getId())
                        .submitTo(m_messageSubmitter, context, true, EntityReference.to(job));
            }
        }
        m_emailNotificationSender.stepEvent(context, step, EventType.onCompletion);
        broadcaster.stepChanged(step);
        propagateCompletion(context, step.getParent(), broadcaster);
    }

    /**
     * The outcome the step gives its parent and job: an error of a step, or of a step under one,
     * whose errors are ignored counts as a warning.
     */
    @Nullable
    private static JobOutcome passedOn(@NotNull JobStepImpl step, @Nullable JobOutcome outcome) {
        for (JobStep enclosing = step; outcome == JobOutcome.error && enclosing != null; enclosing = enclosing.getParent()) {
            if (((JobStepImpl) enclosing).getErrorHandling() == ErrorHandling.ignore) {
                return JobOutcome.warning;
            }
        }
        return outcome;
    }

    /**
     * The worse of two outcomes: error, then warning, then success; skipped counts as success.
     */
    @Nullable
    public static JobOutcome worst(@Nullable JobOutcome first, @Nullable JobOutcome second) {
        return rank(second) > rank(first) ? second : first;
    }

    private static int rank(@Nullable JobOutcome outcome) {
        return outcome == JobOutcome.error ? 3 : outcome == JobOutcome.warning ? 2 : outcome == null ? 0 : 1;
    }

    private void propagateCompletion(@NotNull OperationContext<?, ?> context, @Nullable JobStep step,
                                     @NotNull SMEventBroadcaster broadcaster) {
        if (step != null && !step.inCompletedState() && step.isReadyToComplete()
                && (step.isExternal() ? ((JobStepImpl) step).getFinish() != null : step.getStatus() == JobStatus.running)) {
            complete(context, step, ((JobStepImpl) step).getOutcome(), broadcaster);
        }
    }

    private void abortExternal(@NotNull OperationContext<?, ?> context, @NotNull JobStep step, @Nullable String reason,
                               boolean force, @NotNull SMEventBroadcaster broadcaster) {
        setAbortStatus(step, force ? AbortStatus.FORCE_ABORT : AbortStatus.ABORT);
        m_errorWriter.writeStepError(step, StepErrorCode.ABORTED, context.getUserName(), null,
                StringUtil.isEmpty(reason) ? String.format("%s has aborted this step", context.getUserName()) : reason);
        complete(context, step, JobOutcome.error, broadcaster);
    }
}
