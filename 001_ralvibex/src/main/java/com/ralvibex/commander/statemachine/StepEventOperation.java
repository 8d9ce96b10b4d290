/*
 * perform and post share state only through context properties. If run prepares a command, it
 * leaves the agent and request under ArgumentName.command. perform stores the time limit under
 * ArgumentName.timeLimit when the step ends up running with one. post reads both properties.
 * Inside start, the checks run in a fixed order: skip rules, then expanding the run condition,
 * then setting status to running, then one of three paths. The step succeeds at once, has its
 * command prepared, or, if it holds steps, is left running. Status changes and completions made
 * during perform go through one broadcaster per call, broadcast when start returns.
 */
package com.ralvibex.commander.statemachine;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.agent.AgentManager;
import com.ralvibex.commander.agent.CachedAgent;
import com.ralvibex.commander.agent.CommandRequest;
import com.ralvibex.commander.dao.ErrorWriter;
import com.ralvibex.commander.dao.JobStepFactory;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.commander.dao.ResourcePoolFactory;
import com.ralvibex.commander.dao.ResourceUsageFactory;
import com.ralvibex.commander.dao.WorkspaceFactoryImpl;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.dao.StringExpander;
import com.ralvibex.domain.AbortStatus;
import com.ralvibex.domain.JobOutcome;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.JobStepImpl;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.ResourceProvider;
import com.ralvibex.domain.SMState;
import com.ralvibex.domain.StepErrorCode;
import com.ralvibex.domain.StepType;
import com.ralvibex.domain.Workspace;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.service.DeadlineTrigger;
import com.ralvibex.setting.EcSettings;
import com.ralvibex.setting.Settings;
import com.ralvibex.statemachine.SMEventBroadcaster;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.BeanSupplier;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Pair;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.StringUtil;

import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.core.env.Environment;

/**
 * Handles an event of a job step's node: a pending step whose node has entered and that waits on
 * nothing more starts. A step is skipped when an enclosing step is being aborted, when its job has
 * failed, or when its parent has completed, unless it always runs (and the abort is not forced);
 * and when its run condition expands to "0" or "false". A step holding steps runs while they do;
 * one running a command hands it to the agent of its resource, in the job's directory of its
 * workspace, and runs until the agent reports its exit code (finishCommand); the step scheduler
 * watches its time limit.
 */
public class StepEventOperation extends StateMachineOperationSupport<StepEventArguments, Void> {
    @Lazywired
    private AgentManager m_agentManager;
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private Environment m_environment;
    @Lazywired
    private ErrorWriter m_errorWriter;
    @Lazywired
    private BeanSupplier<SMEventBroadcaster> m_jobEventBroadcasterSupplier;
    @Lazywired
    private JobStepFactory m_jobStepFactory;
    @Lazywired
    private ResourceFactory m_resourceFactory;
    @Lazywired
    private ResourcePoolFactory m_resourcePoolFactory;
    @Lazywired
    private ResourceUsageFactory m_resourceUsageFactory;
    @Lazywired
    private SessionManager m_sessionManager;
    @Lazywired
    private Settings m_settings;
    @Lazywired
    private StringExpander m_stringExpander;
    @Lazywired
    private DeadlineTrigger m_stepScheduler;

    public StepEventOperation() {
        super(StepEventArguments.class, Type.jobStep);
    }

    @Override
    public void perform(@NotNull OperationContext<StepEventArguments, Void> context) throws InterruptedException {
        super.perform(context);
        JobStep step = m_entityLocator.loadRequired(context, Type.jobStep);
        SMState state = step.getStateMachineState();
        // Any other case ends here: a step that is not pending, has no entered state, or is not
        // ready. So a repeated or late event cannot start the same step twice.
        if (step.getStatus() != JobStatus.pending || state == null || !state.isEntered() || !step.isReadyToStart()) {
            return;
        }
        SMEventBroadcaster broadcaster = m_jobEventBroadcasterSupplier.create();
        start(context, (JobStepImpl) step, broadcaster);
        broadcaster.broadcast(context);
        // This is checked after start, so a step that start skipped or completed records no time
        // limit. This property is what makes post wake the step scheduler.
        if (step.getStatus() == JobStatus.running && ((JobStepImpl) step).getTimeLimit() != null) {
            context.setProperty(ArgumentName.timeLimit, ((JobStepImpl) step).getTimeLimit());
        }
    }

    /**
     * Once the step runs, with the session its command reports in, its agent gets the command; a
     * step whose agent does not take it fails. A step that runs with a time limit has the step
     * scheduler watch its deadline.
     */
    @Override
    public void post(@NotNull OperationContext<StepEventArguments, Void> context) throws InterruptedException {
        super.post(context);
        // Only run sets this property, once a leaf step's command request is ready; it is null on
        // every other path.
        Pair<CachedAgent, CommandRequest> command = context.getProperty(ArgumentName.command);
        if (command != null) {
            try {
                // The wait is bounded by the sum of the agent connection and socket timeout
                // settings, in milliseconds. For example, 10000 and 30000 give up to 40000 ms.
                m_agentManager.runCommand(context, command.getFirst(), command.getSecond()).await(
                        m_settings.getLong(EcSettings.agentConnectionTimeout) + m_settings.getLong(EcSettings.agentSocketTimeout),
                        TimeUnit.MILLISECONDS);
            } catch (UncheckedIOException e) {
                // On failure the step is fetched again by the request's job step id. Its error is
                // written with the IOException's message as the detail. It then completes in error
                // through a broadcaster of its own.
                JobStep step = m_jobStepFactory.findById(command.getSecond().getJobStepId());
                m_errorWriter.writeStepError(step, StepErrorCode.AGENT_IO_ERROR, null, e.getCause().getMessage(),
                        "The agent of resource '%s' did not take the command", step.getAssignedResourceName());
                SMEventBroadcaster broadcaster = m_jobEventBroadcasterSupplier.create();
                m_jobStepFactory.complete(context, step, JobOutcome.error, broadcaster);
                broadcaster.broadcast(context);
            }
        }
        // The scheduler is triggered so that it rescans and includes this step's deadline.
        if (context.getProperty(ArgumentName.timeLimit) != null) {
            m_stepScheduler.trigger();
        }
    }

    private void start(@NotNull OperationContext<?, ?> context, @NotNull JobStepImpl step,
                       @NotNull SMEventBroadcaster broadcaster) {
        // The skip check comes first, so a skipped step never has its condition or command
        // expanded.
        if (isSkipped(step)) {
            m_jobStepFactory.complete(context, step, JobOutcome.skipped, broadcaster);
            return;
        }
        // A null here means expansion threw, and expand has already written
        // PROPERTY_REFERENCE_ERROR to the step.
        String condition = expand(context, step, step.getCondition(), "run condition");
        if (condition == null) {
            m_jobStepFactory.complete(context, step, JobOutcome.error, broadcaster);
            return;
        }
        // Only "0" or "false" (any case, surrounding whitespace ignored) skip the step. Any other
        // value, such as "no" or "1", lets it run.
        if (condition.trim().equals("0") || condition.trim().equalsIgnoreCase("false")) {
            m_jobStepFactory.complete(context, step, JobOutcome.skipped, broadcaster);
            return;
        }
        // Every step that gets past the checks passes through running, and that change is
        // broadcast, even when it completes on the next line.
        m_jobStepFactory.setStatus(step, JobStatus.running);
        broadcaster.stepChanged(step);
        // A leaf with an empty command, or a step that holds no steps, succeeds at once. A
        // non-leaf step that holds steps is left running here.
        if (step.getType() == StepType.leaf ? StringUtil.isEmpty(step.getCommand()) : step.getStepCount() == 0) {
            m_jobStepFactory.complete(context, step, JobOutcome.success, broadcaster);
        } else if (step.getType() == StepType.leaf && !run(context, step)) {
            m_jobStepFactory.complete(context, step, JobOutcome.error, broadcaster);
        }
    }

    private static boolean isSkipped(@NotNull JobStep step) {
        // A step without a parent is never skipped.
        if (step.getParent() == null) {
            return false;
        }
        // failed starts true when the job's outcome is already error or the parent has completed.
        boolean failed = step.getJob().getOutcome() == JobOutcome.error || step.getParent().inCompletedState();
        // The walk starts at the step itself and climbs through its parents. Any ABORT on the way
        // sets failed. The first FORCE_ABORT found skips the step at once, even when it always
        // runs.
        for (JobStep enclosing = step; enclosing != null; enclosing = enclosing.getParent()) {
            failed |= enclosing.getAbortStatus() == AbortStatus.ABORT;
            if (enclosing.getAbortStatus() == AbortStatus.FORCE_ABORT) {
                return true;
            }
        }
        // For example, an always-run step under an ABORT grandparent still runs, but under a
        // FORCE_ABORT grandparent it is skipped.
        return failed && !step.isAlwaysRun();
    }

    /**
     * Makes the step's command for the agent of its resource, to be handed over once the step runs.
     *
     * @return false when the step fails instead
     */
    private boolean run(@NotNull OperationContext<?, ?> context, @NotNull JobStepImpl step) {
        Resource resource = findResource(context, step);
        // This error covers an empty resource name, a disabled resource, and a pool with no
        // enabled member.
        if (resource == null) {
            m_errorWriter.writeStepError(step, StepErrorCode.NONEXISTENT_RESOURCE, null, null,
                    "No resource '%s' to run the step on", step.getResourceName());
            return false;
        }
        // The chosen resource's name is kept on the step; post's failure message quotes it.
        step.setAssignedResourceName(resource.getName());
        // The step's own workspace name wins when it is not empty; otherwise the resource's name
        // is used. The choice is written back onto the step.
        String workspaceName = StringUtil.isEmpty(step.getWorkspaceName()) ? resource.getWorkspaceName()
                : step.getWorkspaceName();
        step.setWorkspaceName(workspaceName);
        // A null name skips the lookup and falls into the same NONEXISTENT_WORKSPACE error as a
        // name that is not found.
        Workspace workspace = workspaceName == null ? null : m_dao.findEntityByName(Type.workspace, workspaceName);
        if (workspace == null) {
            m_errorWriter.writeStepError(step, StepErrorCode.NONEXISTENT_WORKSPACE, null, null,
                    "No workspace '%s' to run the step in", workspaceName);
            return false;
        }
        String command = expand(context, step, step.getCommand(), "command");
        if (command == null) {
            return false;
        }
        // The job's directory is the workspace's agent Unix path joined to the job's directory
        // name with '/'.
        String directory = WorkspaceFactoryImpl.computeWorkspacePath(workspace.getAgentUnixPath(), '/',
                step.getJob().getDirectoryName());
        String workingDirectory = step.getWorkingDirectory();
        CommandRequest request = new CommandRequest();
        request.setJobStepId(step.getId());
        request.setCommand(command);
        // The step's shell, when set, overrides the resource's shell.
        request.setShell(step.getShell() != null ? step.getShell() : resource.getShell());
        // An empty working directory means the job's directory; one starting with "/" is used as
        // it is; any other is taken relative to the job's directory. For example, with /ws/job1,
        // "src" gives /ws/job1/src and "/tmp" stays /tmp.
        request.setWorkingDirectory(StringUtil.isEmpty(workingDirectory) ? directory
                : workingDirectory.startsWith("/") ? workingDirectory : directory + "/" + workingDirectory);
        request.setLogFileName(step.getLogFileName());
        // A new session is created for the step from the primary authentication of the caller's
        // session. Its secret id goes to the agent in the request.
        request.setSessionId(m_sessionManager.createEntitySession(List.of(context.getSession().getPrimaryAuthentication()),
                step).getSecretId());
        // The server URL comes from the server.url property, or the default given in the call when
        // it is unset.
        request.setServerUrl(m_environment.getProperty("server.url", "http://localhost:8000"));
        // The command is not sent here. The agent and request wait in the context until post hands
        // them over.
        context.setProperty(ArgumentName.command, new Pair<>(m_agentManager.getAgent(resource), request));
        // The resource usage is recorded as soon as the request is ready, before the agent has
        // taken the command.
        m_resourceUsageFactory.create(resource, step);
        return true;
    }

    /**
     * The step's resource, else the first enabled resource of the pool of that name.
     */
    @Nullable
    private Resource findResource(@NotNull OperationContext<?, ?> context, @NotNull JobStep step) {
        String name = step.getResourceName();
        // An empty resource name finds nothing; it is not looked up as a pool.
        if (StringUtil.isEmpty(name)) {
            return null;
        }
        Resource resource = m_resourceFactory.findByName(name);
        if (resource != null) {
            // A resource found by name ends the search even when it is disabled, so a pool with
            // the same name is not tried.
            return resource.isDisabled() ? null : resource;
        }
        ResourceProvider pool = m_resourcePoolFactory.getResourceProvider(name);
        // The pool is prepared for this step before its members are iterated. The first enabled
        // member, in the pool's iteration order, is returned.
        pool.prepare(context, step);
        for (Resource member : pool) {
            if (!member.isDisabled()) {
                return member;
            }
        }
        return null;
    }

    /**
     * The text expanded for the step; null when it does not expand, which is the step's error.
     */
    @Nullable
    private String expand(@NotNull OperationContext<?, ?> context, @NotNull JobStep step, @Nullable String text,
                          @NotNull String what) {
        try {
            return StringUtil.nullToEmpty(m_stringExpander.expand(context, step, text));
        } catch (PropertyException e) {
            // The exception message becomes the error detail. what names the text, giving for
            // example "The run condition of the step does not expand".
            m_errorWriter.writeStepError(step, StepErrorCode.PROPERTY_REFERENCE_ERROR, null, e.getMessage(),
                    "The %s of the step does not expand", what);
            return null;
        }
    }
}
