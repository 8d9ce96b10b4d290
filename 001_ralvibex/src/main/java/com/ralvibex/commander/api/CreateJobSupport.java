/*
 * Shared base for operations that create jobs. It offers helpers that build a job's session, start
 * or skip the job's state machine, and write a creation log entry, plus a post step that prepares
 * the job queue. When a subclass stores the new job's id as the jobId context property, post
 * creates a job queue for that id and triggers the background deleter after the base post; without
 * that property post does nothing extra. The helpers are package-private and take the job and an
 * optional schedule from the caller.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.dao.JobFactory;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.context.Context;
import com.ralvibex.dao.AuthenticationFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.GroupFactory;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.domain.Authentication;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.Group;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.domain.ProjectRelative;
import com.ralvibex.domain.Session;
import com.ralvibex.domain.Severity;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.MessageSubmitter;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Nameable;
import com.ralvibex.util.Triggerable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateJobSupport<A extends Arguments, R> extends EntityCrudSupport<A, R> {

    @Lazywired
    private AuthenticationFactory m_authenticationFactory;

    @Lazywired
    private GroupFactory m_groupFactory;

    @Lazywired
    private MessageSubmitter m_messageSubmitter;

    /**
     * Chained, not called directly, when a job's state machine must be started; the job id is its
     * only argument.
     */
    @Lazywired
    private Operation<?, ?> m_startStateMachineOperation;

    /**
     * Chained only when the state machine is skipped and a schedule is present, and it carries
     * both the job id and the schedule id.
     */
    @Lazywired
    private Operation<?, ?> m_triggerScheduleOperation;

    @Lazywired
    private SessionManager m_sessionManager;

    @Lazywired
    private Triggerable m_backgroundDeleter;

    @Lazywired
    protected Dao m_dao;

    @Lazywired
    protected JobFactory m_jobFactory;

    @Lazywired
    protected ProjectFactory m_projectFactory;

    protected CreateJobSupport() {
        super();
    }

    protected CreateJobSupport(@NotNull Class<A> argClass, EntityType... types) {
        super(argClass, types);
    }

    @Override
    public void post(@NotNull OperationContext<A, R> context) throws InterruptedException {
        super.post(context);

        // Operations that set no jobId property get nothing from post beyond the superclass step.
        UUID jobId = (UUID) context.getProperty(ArgumentName.jobId);
        if (jobId == null) {
            return;
        }

        m_jobFactory.createJobQueue(jobId);
        m_backgroundDeleter.trigger();
    }

    /**
     * Adds an authentication for the schedule's project only when that project differs from the
     * job's project, compared by name. Example: a job in 'A' with a schedule in 'B' adds one
     * authentication for 'B', built from the groups that findGroupsForLocalUser returns for 'B'.
     */
    void addScheduleProjectToAuthentications(
            @NotNull ProjectRelative job,
            @NotNull ProjectRelative schedule,
            @NotNull Collection<Authentication> authentications
    ) throws InterruptedException {
        String scheduleProjectName = schedule.getOwningProject().getName();

        if (!scheduleProjectName.equals(job.getOwningProject().getName())) {
            Collection<? extends Group> groups = m_dao.withoutFlushing(
                    () -> m_groupFactory.findGroupsForLocalUser(scheduleProjectName));

            assert groups != null;

            authentications.add(m_authenticationFactory.create(scheduleProjectName, groups, true));
        }
    }

    /**
     * Builds the session the job runs under and installs it on the context. The authentications
     * are added in this order: the calling user with the group names of the current session's
     * primary authentication, then the schedule project's authentication if one applies, then the
     * job project's principal.
     */
    void createJobSession(
            @NotNull Context<?> context,
            @NotNull Job job,
            @Nullable ProjectRelative schedule
    ) throws InterruptedException {
        List<Authentication> authentications = new ArrayList<>();

        String userName = context.getUserName();
        SortedSet<String> groups = context.getSession().getPrimaryAuthentication().getGroups();

        authentications.add(m_authenticationFactory.createWithGroupNames(userName, groups, true));

        if (schedule != null) {
            addScheduleProjectToAuthentications(job, schedule, authentications);
        }

        authentications.add(
            m_dao.withoutFlushing(() -> m_projectFactory.createProjectPrincipalAuthentication(job.getProject())));

        Session jobSession = m_sessionManager.createEntitySession(authentications, job);
        // Replaces the context's session, so later steps on this context act under the job session
        // rather than the caller's.
        context.setSession(jobSession);
    }

    /**
     * With skipStateMachine set, the job is marked completed at once and, if a schedule is given,
     * the schedule trigger operation is chained; otherwise the start-state-machine operation is
     * chained. Both chained messages reference the job entity.
     */
    void handleStateMachine(
            @NotNull OperationContext<?, ?> context,
            @NotNull Job job,
            @Nullable Entity schedule,
            boolean skipStateMachine
    ) throws InterruptedException {
        if (skipStateMachine) {
            m_jobFactory.submitJobEvent(context, job, JobStatus.completed);

            if (schedule != null) {
                context.chain(m_contextFactory, m_triggerScheduleOperation)
                       .addArgument(ArgumentName.jobId, job.getId())
                       .addArgument(ArgumentName.scheduleId, schedule.getId())
                       .submitTo(m_messageSubmitter, context, true, EntityReference.to(job));
            }
        } else {
            context.chain(m_contextFactory, m_startStateMachineOperation)
                   .addArgument(ArgumentName.jobId, job.getId())
                   .submitTo(m_messageSubmitter, context, true, EntityReference.to(job));
        }
    }

    /**
     * Example: schedule 'nightly' creating job 'build-1' logs "Schedule 'nightly' created job
     * 'build-1'"; without scheduleFired it logs "Created job 'build-1'". When scheduleFired is
     * true, schedule must be non-null.
     */
    void writeLogEntry(
            @NotNull Context<?> context,
            @NotNull Job job,
            @Nullable Nameable schedule,
            boolean scheduleFired
    ) {
        StringBuilder message = new StringBuilder();

        if (scheduleFired) {
            assert schedule != null;
            message.append("Schedule '").append(schedule.getName()).append("' created job '");
        } else {
            message.append("Created job '");
        }

        message.append(job.getName()).append('\'');

        // The entry is attributed to the job's launching user, falling back to the context's user
        // name when that is null.
        m_jobFactory.addLogEntry(job, message.toString(), Severity.INFO,
                                 (job.getLaunchedByUser() == null) ? context.getUserName() : job.getLaunchedByUser());
    }
}
