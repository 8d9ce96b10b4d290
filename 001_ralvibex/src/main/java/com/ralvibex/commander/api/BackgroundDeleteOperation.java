/*
 * Periodically purges finished or orphaned server data and reports when it should run again.
 * perform takes a named lock, turns the transaction aspect off and calls a fixed sequence of
 * cleanup steps. Each step opens, commits and closes its own transactions through
 * m_transactionHelper and returns whether it did work. The combined flag chooses the Date outcome:
 * now if anything was cleaned, otherwise now plus maxBackgroundDeleteDelay seconds. trigger and
 * runTriggered run the operation on the API queue and reschedule it from that outcome.
 * processStaleSchedules stores schedule ids in a shared set that post hands to Quartz, and stop
 * makes the batch loops abort with AbortedByShutdown.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ArtifactVersionFactory;
import com.ralvibex.commander.dao.JobFactory;
import com.ralvibex.commander.dao.JobStateMachineFactory;
import com.ralvibex.commander.dao.ResourceUsageFactory;
import com.ralvibex.commander.quartz.QuartzService;
import com.ralvibex.commander.statemachine.GraphStateMachineHelper;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.ServerFactory;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.dao.TypeManager;
import com.ralvibex.domain.ArtifactVersion;
import com.ralvibex.domain.ArtifactVersionImpl;
import com.ralvibex.domain.ArtifactVersionState;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobImpl;
import com.ralvibex.domain.PropertyContainer;
import com.ralvibex.domain.ResourceUsage;
import com.ralvibex.domain.ScheduleImpl;
import com.ralvibex.domain.Session;
import com.ralvibex.domain.StateMachine;
import com.ralvibex.domain.StateMachineImpl;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.lock.NamedLockFactory;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.log.MDC;
import com.ralvibex.message.MessageFactory;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.DeadlineArguments;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.queue.ExecuteQueue;
import com.ralvibex.setting.Settings;
import com.ralvibex.timer.Timer;
import com.ralvibex.transaction.TransactionAspect;
import com.ralvibex.transaction.TransactionHelper;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Stoppable;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.Triggerable;

import java.io.File;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.jcip.annotations.NotThreadSafe;

import org.apache.activemq.artemis.core.server.ActiveMQServer;
import org.hibernate.Criteria;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

import static com.ralvibex.domain.JobStatus.completed;
import static com.ralvibex.errors.EcException.code;
import static com.ralvibex.errors.ErrorCodes.AbortedByShutdown;
import static com.ralvibex.persistence.EntityTypeRegistry.allTypes;
import static com.ralvibex.setting.EcSettings.deleteObjectsBatchSize;
import static com.ralvibex.setting.EcSettings.eventLogRetainTime;
import static com.ralvibex.setting.EcSettings.maxBackgroundDeleteDelay;
import static com.ralvibex.util.BatchUtils.foreachBatch;
import static java.lang.String.format;
import static java.lang.System.currentTimeMillis;
import static java.util.concurrent.TimeUnit.MINUTES;
import static org.apache.commons.io.FileUtils.forceMkdir;
import static org.hibernate.criterion.Projections.id;
import static org.hibernate.criterion.Restrictions.isNotNull;
import static org.hibernate.type.StandardBasicTypes.UUID_BINARY;
import static org.springframework.transaction.annotation.Propagation.NEVER;

/**
 * An operation that takes DeadlineArguments and yields a Date: the time at which runTriggered
 * queues the next run.
 */
@NoLicenseRequired
@NotThreadSafe
public class BackgroundDeleteOperation
         extends ApiOperationSupport<DeadlineArguments,Date>
         implements Stoppable, Triggerable
{

    //~ Static fields/initializers ---------------------------------------------

    private static final Log log = LogFactory.getLog(BackgroundDeleteOperation.class);

    //~ Instance fields --------------------------------------------------------

    @Lazywired private ActiveMQServer               m_activeMQServer;
    @Lazywired private ArtifactVersionFactory       m_artifactVersionFactory;
    @Lazywired private Dao                          m_dao;
    @Lazywired private JobFactory                   m_jobFactory;
    @Lazywired private JobStateMachineFactory       m_stateMachineFactory;
    @Lazywired private MessageFactory               m_messageFactory;
    @Lazywired private NamedLockFactory             m_namedLockFactory;
    @Lazywired private QuartzService                m_quartzService;
    @Lazywired private ResourceUsageFactory         m_resourceUsageFactory;
    @Lazywired private ServerFactory                m_serverFactory;
    @Lazywired private SessionManager               m_sessionManager;
    @Lazywired private Settings                     m_settings;
    @Lazywired private TransactionAspect            m_transactionAspect;
    @Lazywired private TransactionHelper            m_transactionHelper;
    @Lazywired private TypeManager                  m_typeManager;
    /**
     * Set by stop and cleared by reset; the loops over job, state machine, resource usage and
     * artifact version ids check it before each item so that a shutdown ends a long batch early.
     */
    @NotNull private final AtomicBoolean            m_stopCalled = new AtomicBoolean(false);
    /**
     * Replaced by each processStaleSchedules call and read by post; a plain HashSet, which matches
     * the class being marked not thread safe.
     */
    @NotNull private final Collection<UUID>         m_staleScheduleIds = new HashSet<>();
    /**
     * Counts calls to perform; getLabel reports it, so the third run is labelled "3".
     */
    private final AtomicInteger m_counter = new AtomicInteger();
    @Lazywired private ExecuteQueue                 m_apiQueue;
    /**
     * True from the moment trigger submits a run until that run starts, so at most one run waits
     * on the API queue at a time.
     */
    @NotNull private final AtomicBoolean            m_queued = new AtomicBoolean(false);

    //~ Constructors -----------------------------------------------------------

    /**
     * Creates a new BackgroundDeleteOperation object.
     */
    public BackgroundDeleteOperation()
    {
        // Tells the operation support which argument class this operation accepts.
        super(DeadlineArguments.class);
    }

    //~ Methods ----------------------------------------------------------------

    @Override @Transactional(propagation = NEVER)
    public void perform(@NotNull final OperationContext<DeadlineArguments,Date> context)
             throws InterruptedException
    {
        super.perform(context);

        // Counted before the lock is taken, so a call that waits for the lock already has its
        // label number.
        m_counter.incrementAndGet();

        // Acquire a named lock so that only one background delete operation runs at a time.
        m_namedLockFactory.block("backgroundDeleteOperation");

        boolean       didWork;
        // With the aspect off, each step controls its transactions explicitly through
        // m_transactionHelper. setEnabled returns the previous setting, and the finally block
        // restores it even when a step throws.
        final boolean enabled = m_transactionAspect.setEnabled(false);
        try
        {
            // Each step below runs its own cleanup in its own transactions. If you are seeing
            // performance issues, look at the number of rows being cleaned up on a table and
            // possibly see if you can improve the query to get better performance.
            didWork  = processStaleSchedules();
            // The non-short-circuit |= keeps every later step running after an earlier one reports
            // work. A boolean || would skip the rest of the list for this run.
            didWork |= processCompletedJobStepSessions();
            didWork |= processCompletedJobs();
            didWork |= processCompletedExternalJobs();
            didWork |= processOrphanedStateMachines();
            didWork |= processCompletedMessages();
            didWork |= processStaleLogEntries();
            didWork |= processCompletedResourceUsage();
            didWork |= processDeletedObjects(context);
            didWork |= processUnpublishedArtifactVersions();
            didWork |= processOrphanedJobQueues();
        }
        finally
        {
            m_transactionAspect.setEnabled(enabled);
        }

        // Each step closes its helper transaction in its own finally block, so none may still be
        // open at this point.
        assert m_transactionHelper.isClosed();

        final Date deadline;
        // Example: with maxBackgroundDeleteDelay at 300, an idle run sets the deadline 300,000 ms
        // ahead, while a run that cleaned anything asks for an immediate rerun.
        if (didWork)
        {
            // Since we were able to do some work, re-enqueue the delete operation immediately so
            // that we do not lag behind on cleanup
            deadline = new Date();
        }
        else
        {
            // No work was done, so wait for the configured maximum delay before running again.
            deadline = new Date(currentTimeMillis() + TimeUnit.SECONDS.toMillis(
                m_settings.getLong(maxBackgroundDeleteDelay)));
        }
        // runTriggered reads this Date and uses it to decide when the next run is queued.
        context.setOutcome(new SuccessWithResult<>(deadline));
    }

    @Override public void post(@NotNull final OperationContext<DeadlineArguments,Date> context)
             throws InterruptedException
    {
        super.post(context);

        // These are the ids from the latest processStaleSchedules call. Quartz is unconfigured
        // here rather than inside the cleanup transactions.
        for (final UUID uuid : m_staleScheduleIds)
        {
            m_quartzService.unconfigureQuartzFromSchedule(uuid);
        }

    }

    /**
     * Runs the operation on the API queue, unless a run waits there already; each run queues the
     * next for the time its outcome gives, one that failed for the longest delay.
     */
    @Override public void trigger()
    {
        // Only the caller that flips the flag from false to true submits a run; later triggers are
        // ignored until runTriggered clears it again.
        if (m_queued.compareAndSet(false, true))
        {
            m_apiQueue.submit(this::runTriggered);
        }
    }

    /**
     * Synchronized so that two queued runs of this instance never overlap inside perform.
     */
    private synchronized void runTriggered()
    {
        // Cleared before the run rather than after, so a trigger that arrives while this run is
        // busy queues a follow-up instead of being lost.
        m_queued.set(false);
        final OperationContext<DeadlineArguments,Date> context =
            m_contextFactory.createPrivilegedContext(this, null, null);
        // Each triggered run receives the current time as its deadline argument.
        context.addArgument(ArgumentName.deadline, new Date());
        try
        {
            final Outcome<?> outcome = context.perform();
            // If a run succeeds with a null result, no follow-up is scheduled here; only another
            // trigger call restarts the cycle.
            if (!outcome.isError() && outcome.getResult() != null)
            {
                // The delay is the deadline minus now, floored at zero. A deadline 300,000 ms
                // ahead waits 300,000 ms. The "work done" deadline was taken during perform and is
                // already slightly in the past, so its negative difference clamps to 0 and the
                // rerun starts at once.
                m_apiQueue.schedule(this::trigger,
                    Math.max(0, ((Date) outcome.getResult()).getTime() - currentTimeMillis()),
                    TimeUnit.MILLISECONDS);
            }
            else if (outcome.isError())
            {
                log.error(outcome.getFailure(), "The background deleter failed: %s", outcome.getFailure().getMessage());
                // After a failure the next run waits the full maxBackgroundDeleteDelay, counted in
                // seconds here, instead of retrying at once.
                m_apiQueue.schedule(this::trigger, m_settings.getLong(maxBackgroundDeleteDelay), TimeUnit.SECONDS);
            }
        }
        catch (final InterruptedException e)
        {
            // Re-asserts the interrupt flag for the queue thread. No follow-up is scheduled on
            // this path.
            Thread.currentThread().interrupt();
        }
    }

    @Override public void reset()
    {
        // Lets runs after a stop process their batches again; until reset is called, every loop
        // that checks the flag aborts on its first item.
        m_stopCalled.set(false);
    }

    @Override public void stop()
    {
        // Only sets the flag. A loop already in progress stops at its next item check, and steps
        // without such a check run to completion.
        m_stopCalled.set(true);
    }

    /**
     * Removes the sessions of completed top-level jobs whose root step is external, all inside one
     * transaction. At most deleteObjectsBatchSize jobs are handled per run; because doing work
     * causes an immediate rerun, a larger backlog is drained over successive runs.
     */
    boolean processCompletedExternalJobs()
             throws InterruptedException
    {
        // The transaction begins before the try block, so the finally block closes exactly the
        // transaction opened here.
        m_transactionHelper.begin("processCompletedExternalJobs");

        final Timer   timer   = new Timer("processCompletedExternalJobs");
        boolean       didWork = false;

        try
        {

            // Checking that the root step of the job is external
            final List<UUID> jobIds = m_dao.createQuery(
                "SELECT j.id " +
                "FROM   Session session, " +
                "       Job j " +
                "WHERE  session.entityReference.type = :type " +
                "       AND j.id = session.entityReference.id " +
                "       AND j.rootStep.status = :status " +
                "       AND j.rootStep.parent IS NULL " +
                "       AND j.rootStep.external = :external " +
                ""
                ).setParameter("type", Type.job.getName())
                 .setParameter("status", completed)
                 .setParameter("external", true)
                 .setFetchSize(100)
                 .setMaxResults(m_settings.getInteger(deleteObjectsBatchSize))
                 .setComment("processCompletedExternalJobs")
                 .list();

            for (final UUID jobId : jobIds)
            {
                // Throwing here skips the commit below, so none of this batch's session deletes
                // are committed; the finally block still closes the transaction and clears the log
                // context.
                if (m_stopCalled.get())
                {
                    throw code(AbortedByShutdown).message(
                        "Aborting because the server is shutting down")
                                                 .build();
                }
                final Job job = m_dao.load(JobImpl.class, jobId);

                // Tags log lines with the job id while its session is handled. The finally block
                // removes the tag even after a failure.
                MDC.put("job", job.getId().toString());

                processJobSession(job);
                didWork = true;
            }

            // One commit covers every job in the batch, unlike processCompletedJobs, which commits
            // per job.
            m_transactionHelper.commit();
        }
        finally
        {
            try
            {
                m_transactionHelper.close();
            }
            finally
            {

                MDC.remove("job");
                timer.logElapsed(log);
            }
        }

        return didWork;
    }

    /**
     * For completed top-level jobs whose root step still has a state machine state, optionally
     * writes a graph of the state machine, then deletes the job's session and resource usage, the
     * state machine and the job's exclusive resource holds. Each job ends with a commit, so a
     * failure part way through keeps the jobs already finished.
     */
    boolean processCompletedJobs()
             throws InterruptedException
    {
        m_transactionHelper.begin("processCompletedJobs");

        final Timer   timer   = new Timer("processCompletedJobs");
        boolean       didWork = false;

        try
        {
            final List<UUID> jobIds = m_dao.createQuery(
                "SELECT j.id " +
                "FROM   Job j " +
                "WHERE  j.rootStep.status = :status " +
                "       AND j.rootStep.parent IS NULL " +
                "       AND j.rootStep.stateMachineState IS NOT NULL "
                ).setParameter("status", completed)
                 .setFetchSize(100)
                 .setMaxResults(m_settings.getInteger(deleteObjectsBatchSize))
                 .setComment("processCompletedJobs")
                 .list();

            for (final UUID jobId : jobIds)
            {
                if (m_stopCalled.get())
                {
                    throw code(AbortedByShutdown).message(
                        "Aborting because the server is shutting down")
                                                 .build();
                }

                final Job job = m_dao.load(JobImpl.class, jobId);

                // The job id stays in the log context until the finally block, so it also marks
                // the log lines of later steps for this job.
                MDC.put("job", job.getId().toString());

                // Delete state machine entries that belong to completed jobs
                final StateMachine stateMachine = job.getStateMachine();

                // Graphing runs before anything is deleted, while the state machine is still
                // intact.
                if (stateMachine != null)
                {
                    graphStateMachineIfRequested(job, stateMachine);
                }

                // Delete session if job == completed
                processJobSession(job);

                // Delete resource usage if job == completed
                processOrphanedResourceUsage(job);

                // didWork is set only when a state machine is deleted. A job that has none still
                // gets its session, usage and resources cleaned, but that does not count as work.
                if (stateMachine != null)
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug("Deleting %s", stateMachine);
                    }
                    didWork = true;
                    // References from the job's states are cleared and the job's link is dropped,
                    // then committed, and only then is the state machine deleted, in a new
                    // transaction. The delete therefore never shares a transaction with the job
                    // still pointing at it.
                    m_stateMachineFactory.clearStateReferences(job);
                    job.setStateMachine(null);

                    m_transactionHelper.commitAndBegin("processCompletedJobs");

                    m_stateMachineFactory.delete(stateMachine);
                }
                // Runs for every job in the batch, whether or not it had a state machine. The
                // commit after it closes this job's unit of work.
                processOrphanedExclusiveResource(job);
                m_transactionHelper.commitAndBegin("processCompletedJobs");
            }

        }
        finally
        {
            try
            {
                m_transactionHelper.close();
            }
            finally
            {

                MDC.remove("job");
                timer.logElapsed(log);
            }
        }

        return didWork;
    }

    /**
     * Deletes every session attached to a completed job step. DISTINCT gives each step once even
     * when it has several sessions, because deleteEntitySessions removes all of them in one call.
     * The whole batch shares a single commit.
     */
    boolean processCompletedJobStepSessions()
             throws InterruptedException
    {
        m_transactionHelper.begin("processCompletedJobStepSessions");

        final Timer   timer   = new Timer("processCompletedJobStepSessions");
        boolean       didWork = false;

        try
        {

            final Iterable<UUID> jobStepIds = m_dao.createQuery(
                "SELECT DISTINCT jobStep.id " +
                "FROM   Session session, " +
                "       JobStep jobStep " +
                "WHERE  session.entityReference.type = :type " +
                "       AND jobStep.id = session.entityReference.id " +
                "       AND jobStep.status = :status"
                ).setParameter("type", Type.jobStep.getName())
                 .setParameter("status", completed)
                 .setFetchSize(100)
                 .setMaxResults(m_settings.getInteger(deleteObjectsBatchSize))
                 .setComment("processCompletedJobStepSessions")
                 .list();

            for (final UUID jobStepId : jobStepIds)
            {
                m_sessionManager.deleteEntitySessions(new EntityReference(com.ralvibex.commander.Type.jobStep, jobStepId));
                didWork = true;
            }

            m_transactionHelper.commit();
        }
        finally
        {
            try
            {
                m_transactionHelper.close();
            }
            finally
            {

                timer.logElapsed(log);
            }
        }

        return didWork;
    }

    /**
     * The message factory decides what counts as completed and reports whether it deleted
     * anything. This method only wraps that call in its own transaction and timer.
     */
    boolean processCompletedMessages()
    {
        m_transactionHelper.begin("processCompletedMessages");

        final Timer   timer   = new Timer("processCompletedMessages");
        boolean       didWork = false;

        try
        {
            // Delete completed messages
            didWork = m_messageFactory.deleteCompletedMessages();

            m_transactionHelper.commit();
        }
        finally
        {
            try
            {
                m_transactionHelper.close();
            }
            finally
            {

                timer.logElapsed(log);
            }
        }

        return didWork;
    }

    /**
     * Releases the resource usage held by completed top-level jobs, committing after each job.
     */
    boolean processCompletedResourceUsage()
             throws InterruptedException
    {
        m_transactionHelper.begin("processCompletedResourceUsage");

        final Timer   timer   = new Timer("processCompletedResourceUsage");
        boolean       didWork = false;

        try
        {
            // Fetching the job ids first, so we can clear out a job at a time.
            // We only want to fetch the completed jobs
            final List<UUID> ids = m_dao.createQuery(
                "SELECT r.job.id " +
                "FROM   ResourceUsage r " +
                "WHERE  r.job.rootStep.status = :status " +
                "       AND r.job.rootStep.parent is null"

                ).setParameter("status", completed)
                 .setCacheable(false)
                 .setFetchSize(100)
                 .setMaxResults(m_settings.getInteger(deleteObjectsBatchSize))
                 .setComment("processCompletedResourceUsage")
                 .list();

            for (UUID id : ids)
            {
                final Job job = m_dao.load(JobImpl.class, id);
                // The job is loaded before the stop check, so a stop costs at most one extra load.
                if (m_stopCalled.get())
                {
                    throw code(AbortedByShutdown).message(
                        "Aborting because the server is shutting down")
                                                 .build();
                }

                // Delete resource usage entries that belong to completed jobs

                    didWork = true;
                    processOrphanedResourceUsage(job);
                    // Committing per job keeps the releases of already processed jobs if a later
                    // job fails or a stop aborts the loop.
                    m_transactionHelper.commitAndBegin("processCompletedResourceUsage");


            }
        }
        finally
        {
            try
            {
                m_transactionHelper.close();
            }
            finally
            {

                timer.logElapsed(log);
            }
        }

        return didWork;
    }

    /**
     * Runs no transaction of its own. For every deletable entity type it hands the operation
     * context to that type's factory, and the result is true if any factory reports work. Each
     * type is timed separately under its own name.
     */
    boolean processDeletedObjects(@NotNull final Context<?> context)
             throws InterruptedException
    {
        boolean didWork = false;

        for (final EntityType type : allTypes())
        {

            if (!type.isDeletable())
            {
                continue;
            }
            final Timer timer = new Timer("processDeletedObjects." + type.getName());

            try
            {

                if (log.isTraceEnabled())
                {
                    log.trace("Processing deleted " + type);
                }

                didWork |= m_typeManager.getFactory(type).processDeletedObjects(context);

            }
            finally
            {
                timer.logElapsed(log);
            }
        }

        return didWork;
    }

    /**
     * Does nothing when the job has no session, so calling it twice for the same job is harmless.
     */
    void processJobSession(@NotNull final Job job)
             throws InterruptedException
    {
        final Session session = m_sessionManager.findEntitySession(job);

        if (session != null)
        {
            m_sessionManager.deleteSession(session);
        }
    }

    /**
     * Detaches every Resource from the job's steps by nulling its job and jobStep. It begins and
     * commits nothing itself and runs in the caller's transaction.
     */
    void processOrphanedExclusiveResource(final Job job)
             throws InterruptedException
    {
        final Timer timer = new Timer("processOrphanedExclusiveResource");

        try
        {
            final List<UUID> jobStepIds = m_dao.createQuery(
                "SELECT id " +
                "FROM   JobStep " +
                "WHERE job = :job"
                ).setParameter("job", job)
                 .setComment("processOrphanedExclusiveResource")
                 .list();
            // The step ids are split by foreachBatch so that each UPDATE binds a bounded IN list,
            // even for jobs with very many steps.
            foreachBatch(jobStepIds,
                jobStepIdsBatch -> {
                    m_dao.createQuery(
                        "UPDATE  Resource " +
                        "SET     job = NULL, jobStep = NULL " +
                        "WHERE   jobStep.id IN (:ids)"
                        ).setParameterList("ids", jobStepIdsBatch, UUID_BINARY)
                         .setComment("processOrphanedExclusiveResource")
                         .executeUpdate();
                }
            );

        }
        finally
        {
            timer.logElapsed(log);
        }
    }

    /**
     * Has no transaction or timer of its own; the job factory does the whole job and reports
     * whether it removed anything.
     */
    boolean processOrphanedJobQueues()
    {
        return m_jobFactory.deleteOrphanedJobQueues();
    }

    /**
     * Releases the step resource for each usage found for the job, with the flag passed as true.
     * It runs in the caller's transaction, and the try-with-resources closes the results iterator
     * even if a release throws.
     */
    void processOrphanedResourceUsage(@NotNull final Job jobArg)
             throws InterruptedException
    {
        final Timer timer = new Timer("processOrphanedResourceUsage");

        try
        {
            try (ResultsIterator<ResourceUsage> usages = m_resourceUsageFactory.findForJob(
                        jobArg.getUUID()))
            {
                for (final ResourceUsage usage : usages)
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug("Orphaned resource usage for %s: %s", jobArg, usage);
                    }
                    m_resourceUsageFactory.releaseStepResource(usage.getJobStep(), true);
                }
            }
        }
        finally
        {
            timer.logElapsed(log);
        }
    }

    /**
     * Deletes state machines that no job and no flow runtime row references, up to
     * deleteObjectsBatchSize per run. The separate find and delete timers show which phase is
     * slow.
     */
    boolean processOrphanedStateMachines()
             throws InterruptedException
    {
        m_transactionHelper.begin("processOrphanedStateMachines");

        final Timer   timer   = new Timer("processOrphanedStateMachines");
        boolean       didWork = false;

        try
        {
            final Timer findTimer = new Timer("findOrphanStateMachineIds");
            final List<UUID> ids;

            // Find state machines that are referenced by neither a job nor a flow runtime
            try
            {
                // Both LEFT JOINs keep rows without a match, and the IS NULL tests then keep only
                // the state machines that have no match on either side. addScalar maps the raw id
                // column to a UUID.
                ids = m_dao.createSQLQuery(
                    "SELECT    sm.id " +
                    "FROM      ec_sm_state_machine sm " +
                    "LEFT JOIN ec_job j " +
                    "ON        sm.id = j.state_machine_id " +
                    "LEFT JOIN ec_flow_runtime f " +
                    "ON        sm.id = f.state_machine_id " +
                    "WHERE     j.id IS NULL " +
                    "          AND f.id IS NULL"
                    ).addScalar("id", UUID_BINARY)
                     .setCacheable(false)
                     .setFetchSize(100)
                     .setMaxResults(m_settings.getInteger(deleteObjectsBatchSize))
                     .setComment("processOrphanedStateMachines.findOrphanStateMachineIds")
                     .list();
            }
            finally
            {
                findTimer.logElapsed(log);
            }

            final Timer deleteTimer = new Timer("deleteOrphanedStateMachines");

            try
            {
                for (final UUID uuid : ids)
                {
                    final StateMachine stateMachine = m_dao.load(StateMachineImpl.class, uuid);

                    if (m_stopCalled.get())
                    {
                        throw code(AbortedByShutdown).message(
                            "Aborting because the server is shutting down")
                                                     .build();
                    }
                    if (log.isDebugEnabled())
                    {
                        log.debug("Deleting %s", stateMachine);
                    }
                    didWork = true;
                    // As in processCompletedJobs, references are cleared and committed before the
                    // delete. A second commit after the delete makes each state machine its own
                    // unit of work.
                    m_stateMachineFactory.clearReferencesTo(stateMachine);

                    m_transactionHelper.commitAndBegin("processOrphanedStateMachines");

                    m_stateMachineFactory.delete(stateMachine);

                    m_transactionHelper.commitAndBegin("processOrphanedStateMachines");
                }
            }
            finally
            {
                deleteTimer.logElapsed(log);
            }
        }
        finally
        {
            try
            {
                m_transactionHelper.close();
            }
            finally
            {
                timer.logElapsed(log);
            }
        }

        return didWork;
    }


    /**
     * Soft-deletes event log entries older than eventLogRetainTime minutes by setting their
     * deleted flag, and returns whether any row changed.
     */
    boolean processStaleLogEntries()
    {
        final long retainMillis = MINUTES.toMillis(m_settings.getLong(eventLogRetainTime));

        // Skip this processing step if we're instructed to not delete event log entries.
        if (retainMillis == 0)
        {
            // A retain time of 0 disables this step. A negative value is not caught here: it would
            // put expireTime in the future and mark every unmarked entry.
            return false;
        }

        m_transactionHelper.begin("processStaleLogEntries");

        final Timer timer = new Timer("processStaleLogEntries");

        try
        {
            // Example: a retain time of 1440 minutes is 86,400,000 ms, so entries dated more than
            // one day before now are marked.
            final long expireTime = currentTimeMillis() - retainMillis;
            // The deleted IS NULL condition skips entries that are already marked, so a rerun does
            // not count them again and returns false once nothing new has expired.
            final int count = m_dao.createQuery("UPDATE LogEntry e " +
                    "SET    e.deleted = 1 " +
                    "WHERE  e.date.time < :time " +
                    "AND    e.deleted IS NULL")
                    .setParameter("time", expireTime)
                    .setComment("processStaleLogEntries")
                    .executeUpdate();
            m_transactionHelper.commit();
            return count > 0;
        }
        finally
        {
            try
            {
                m_transactionHelper.close();
            }
            finally
            {
                timer.logElapsed(log);
            }
        }
    }

    /**
     * Collects the ids of schedules whose project has its deleted column set. Every match is read,
     * with no batch cap, and nothing is written, so the transaction is closed without a commit.
     */
    boolean processStaleSchedules()
    {
        m_transactionHelper.begin("processStaleSchedules");

        final Timer timer = new Timer("processStaleSchedules");

        try
        {
            Criteria criteria = m_dao.criteria(ScheduleImpl.TYPE)
                                     .setProjection(id())
                                     .createAlias("project", "project")
                                     .add(isNotNull("project.deleted"))
                                     .setFetchSize(100)
                                     .setComment("processStaleSchedules");


            // Clearing first means post only acts on schedules found by this call, not on ids left
            // from earlier runs.
            m_staleScheduleIds.clear();
            m_staleScheduleIds.addAll(criteria.list());
            return !m_staleScheduleIds.isEmpty();
        }
        finally
        {
            try
            {
                m_transactionHelper.close();
            }
            finally
            {
                timer.logElapsed(log);
            }
        }

    }
    /**
     * Deletes artifact versions still in the publishing state whose publishing job's root step has
     * completed. Each delete gets its own commit, so one failing version does not undo the ones
     * before it.
     */
    boolean processUnpublishedArtifactVersions()
             throws InterruptedException
    {
        m_transactionHelper.begin("processUnpublishedArtifactVersions");

        final Timer   timer   = new Timer("processUnpublishedArtifactVersions");
        boolean       didWork = false;

        try
        {
            // Unpublish artifact versions that:
            //  - Were produced by a publishing job which has terminated
            //  - Are still in "publishing" state
            final List<UUID> ids = m_dao.createQuery(
                "SELECT a.id " +
                "FROM   ArtifactVersion a, " +
                "       Job j " +
                "WHERE  a.publisherJob = j " +
                "       AND j.rootStep.status = :status " +
                "       AND a.state = :state "
                ).setParameter("status", completed)
                 .setParameter("state", ArtifactVersionState.publishing)
                 .setCacheable(false)
                 .setFetchSize(100)
                 .setMaxResults(m_settings.getInteger(deleteObjectsBatchSize))
                 .setComment("processUnpublishedArtifactVersions")
                 .list();

            for (final UUID id : ids)
            {
                final ArtifactVersion artifactVersion = m_dao.load(ArtifactVersionImpl.class, id);
                if (m_stopCalled.get())
                {
                    throw code(AbortedByShutdown).message(
                        "Aborting because the server is shutting down")
                                                 .build();
                }
                didWork = true;
                if (log.isDebugEnabled())
                {
                    log.debug("Deleting %s", artifactVersion);
                }
                m_artifactVersionFactory.delete(artifactVersion);

                m_transactionHelper.commitAndBegin("processUnpublishedArtifactVersions");
            }
        }
        finally
        {
            try
            {
                m_transactionHelper.close();
            }
            finally
            {
                timer.logElapsed(log);
            }
        }

        return didWork;
    }

    /**
     * Writes a graph of the job's state machine when it is requested. A job property
     * ec_graphStateMachine gives the full file path; without it, the same server property names a
     * directory, and the file is named after the job id with a .dot suffix. With neither property
     * set, nothing is written.
     */
    private void graphStateMachineIfRequested(
              @NotNull final PropertyContainer      job, 
              @NotNull final StateMachine           stateMachine)
    {
        try
        {
            File file = null;
            final StringProperty property = (StringProperty) job.getProperty("ec_graphStateMachine");
            if (property == null)
            {
                final StringProperty serverProperty =
                    (StringProperty) m_serverFactory.getServer().getProperty("ec_graphStateMachine");
                if (serverProperty != null) {
                    final String dirname = serverProperty.getValue();
                    file = new File(dirname, format("%s.dot", job.getId()));
                }
            }
            else
            {
                final String filename = property.getValue();
                assert filename != null;
                file = new File(filename);
            }

            if (file != null)
            {

                // Creates any missing directories on the path before the file is opened for
                // writing.
                forceMkdir(file.getParentFile());

                final GraphStateMachineHelper helper = new GraphStateMachineHelper();

                try (PrintWriter pw = new PrintWriter(file))
                {
                    pw.write(helper.graphStateMachine(m_dao, m_stateMachineFactory, stateMachine));
                }
            }
        }
        catch (final Throwable ignore)
        {
            // Every failure, including a property of a different type failing the StringProperty
            // cast, is logged and swallowed, so graphing never stops the job cleanup that follows.
            log.error(ignore);
        }
    }

    @Override @NotNull public String getLabel(@NotNull final OperationContext<DeadlineArguments,Date> context)
    {
        // The label is the number of perform calls so far, not anything taken from the context.
        return Long.toString(m_counter.get());
    }

    @NotNull public Collection<UUID> getStaleScheduleIds() {
        // Returns the live set rather than a copy, so callers see it cleared and refilled by the
        // next processStaleSchedules call.
        return m_staleScheduleIds;
    }
}
