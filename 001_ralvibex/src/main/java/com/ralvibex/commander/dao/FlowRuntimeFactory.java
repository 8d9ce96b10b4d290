/*
 * Creates flow runs, drives them from state to state, and deletes them. create stores a run and
 * enters its first state, and enterState dispatches on what that state names. Any work it starts
 * is recorded in a FlowTaskInfo that becomes the state's last executed task. completeState is
 * reached directly, through handleJobCompletion or handleWorkflowCompletion, or through a
 * sub-run's completeRuntime; it picks the next state or completes the run, which then completes
 * the calling state. abort and delete follow the same task-info links into sub-runs. Jobs and
 * workflows start through submitted messages.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.AuthenticationFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.MarkedDeleter;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.dao.StringExpander;
import com.ralvibex.domain.ActualParameterContainer;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Authentication;
import com.ralvibex.domain.DeployerConfiguration;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.EventType;
import com.ralvibex.domain.Flow;
import com.ralvibex.domain.FlowImpl;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.domain.FlowRuntimeImpl;
import com.ralvibex.domain.FlowRuntimeState;
import com.ralvibex.domain.FlowRuntimeStateImpl;
import com.ralvibex.domain.FlowState;
import com.ralvibex.domain.FlowStateType;
import com.ralvibex.domain.FlowTaskInfo;
import com.ralvibex.domain.FlowTransition;
import com.ralvibex.domain.FormalParameter;
import com.ralvibex.domain.FormalParameterContainer;
import com.ralvibex.domain.FormalParameterException;
import com.ralvibex.domain.Gate;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobOutcome;
import com.ralvibex.domain.PipelineImpl;
import com.ralvibex.domain.Plugin;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.Release;
import com.ralvibex.domain.ReleaseImpl;
import com.ralvibex.domain.Session;
import com.ralvibex.domain.Snapshot;
import com.ralvibex.domain.Stage;
import com.ralvibex.domain.StageImpl;
import com.ralvibex.domain.State;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.domain.TaskImpl;
import com.ralvibex.domain.TierMap;
import com.ralvibex.domain.Workflow;
import com.ralvibex.domain.WorkflowDefinition;
import com.ralvibex.errors.EcException;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.notifier.EmailNotificationSender;
import com.ralvibex.operation.ContextFactory;
import com.ralvibex.operation.MessageSubmitter;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.property.PropertyUtil;
import com.ralvibex.transaction.TransactionState;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.Triggerable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Makes and finds the runs of flows, and runs them: a run enters its starting state (the one
 * named, else its flow's first); a state runs what it names (a sub-flow as a run of its own, a
 * procedure as a job through the job engine, a workflow) and completes with it, a manual state when someone
 * completes it, a state that runs nothing at once; a completed state's first transition whose
 * condition holds leads to the next state. A state's e-mail notifiers send as it is entered and
 * completed. The run completes with the worst outcome of its states
 * when a state fails or none of its transitions is taken, and a run of a sub-flow then completes
 * the state that runs it.
 */
public class FlowRuntimeFactory implements MarkedDeleter {
    private static final Log log = LogFactory.getLog(FlowRuntimeFactory.class);

    @Lazywired
    private Dao m_dao;
    @Lazywired
    private FlowFactory m_flowFactory;
    @Lazywired
    private ProjectFactory m_projectFactory;
    @Lazywired
    private ProcedureFactory m_procedureFactory;
    @Lazywired
    private PluginFactory m_pluginFactory;
    @Lazywired
    private JobFactory m_jobFactory;
    @Lazywired
    private ActualParameterFactory m_actualParameterFactory;
    @Lazywired
    private StringExpander m_stringExpander;
    @Lazywired
    private SessionManager m_sessionManager;
    @Lazywired
    private AuthenticationFactory m_authenticationFactory;
    @Lazywired
    private ContextFactory m_contextFactory;
    @Lazywired
    private MessageSubmitter m_messageSubmitter;
    /**
     * Chained by launch to start a job that has just been stored.
     */
    @Lazywired
    private Operation<?, ?> m_startStateMachineOperation;
    /**
     * Chained by abort for each unfinished job of an active state.
     */
    @Lazywired
    private Operation<?, ?> m_abortJobOperation;
    /**
     * Chained by runWorkflow to start a stored workflow at its starting state.
     */
    @Lazywired
    private Operation<?, ?> m_startWorkflowOperation;
    @Lazywired
    private WorkflowFactory m_workflowFactory;
    @Lazywired
    private WorkflowDefinitionFactory m_workflowDefinitionFactory;
    @Lazywired
    private EmailNotificationSender m_emailNotificationSender;
    @Lazywired
    private ApplicationFactory m_applicationFactory;
    @Lazywired
    private SnapshotFactory m_snapshotFactory;
    @Lazywired
    private ProcessFactory m_processFactory;
    @Lazywired
    private TierMapFactory m_tierMapFactory;
    @Lazywired
    private PlatformTransactionManager m_transactionManager;
    /**
     * Triggered by waitForDeleteToComplete once the marking transaction has committed.
     */
    @Lazywired
    private Triggerable m_backgroundDeleter;

    @Nullable
    public FlowRuntime findById(@NotNull java.io.Serializable id) {
        // The id must be a UUID; any other Serializable fails the cast.
        return m_dao.get(FlowRuntimeImpl.class, (UUID) id);
    }

    @Nullable
    public FlowRuntime findByName(@NotNull String projectName, @NotNull String name) {
        // Matches the project by name through an alias join, then matches the run's name, which
        // create sets to flowRuntime_ followed by the id.
        return (FlowRuntime) m_dao.criteria(FlowRuntimeImpl.class).createAlias("project", "project")
                .add(Restrictions.eq("project.name", projectName)).add(Restrictions.eq("name", name)).uniqueResult();
    }

    /**
     * A new run of the flow, stored and started in its starting state.
     *
     * @param startingState the name of the state to start in, or null (or empty) for the first
     * @param callingState  the state of another run that runs this flow as its sub-flow, or null
     */
    @NotNull
    public FlowRuntime create(@NotNull Context<?> context, @NotNull Flow flow, @Nullable String startingState,
                              @Nullable FlowRuntimeState callingState) {
        FlowRuntimeImpl runtime = new FlowRuntimeImpl(flow, flow.getName());
        // The key is assigned before storing so that the generated name can contain the run's id.
        m_dao.assignKey(runtime);
        runtime.setName("flowRuntime_" + runtime.getId());
        runtime.setCallingFlowRuntimeState(callingState);
        // A sub-flow run takes over the calling run's release only when that run holds one
        // directly; findRelease looks further up the chain.
        if (callingState != null && callingState.getFlowRuntime().getRelease() != null) {
            runtime.setRelease(callingState.getFlowRuntime().getRelease());
            runtime.setReleaseName(callingState.getFlowRuntime().getRelease().getName());
        }
        runtime.setStartDate(new Date());
        // The run is stored before any state is entered, because entering stores states that refer
        // to it and may complete the run at once.
        m_dao.store(runtime);
        // A null or empty starting name picks the flow's first state, or null for a flow with no
        // states. A given name is looked up through getFlowState.
        FlowState first = StringUtil.isEmpty(startingState)
                ? flow.getFlowStates().isEmpty() ? null : flow.getFlowStates().get(0)
                : flow.getFlowState(startingState);
        // With no state to enter, the run completes at once with success, which also completes the
        // calling state when there is one.
        if (first == null) {
            completeRuntime(context, runtime, JobOutcome.success);
        } else {
            // Entering can go on synchronously through states that run nothing, so the returned
            // run may already be completed.
            enterState(context, runtime, first);
        }
        return runtime;
    }

    /**
     * Checks the values against the parameters the container declares and passes them, with the
     * defaults of those not given, to the target.
     *
     * @throws EcException ParameterMismatch or ParameterMissing when they do not fit
     */
    public void resolveParameters(@NotNull Context<?> context, @NotNull FormalParameterContainer container,
                                  @NotNull String containerName, @NotNull ActualParameterContainer target,
                                  @NotNull Object expansionContext, @NotNull Map<String, String> values) {
        // Validation comes first, so a mismatch sets no parameter on the target. The
        // FormalParameterException is rethrown as an EcException carrying its code and message.
        try {
            m_jobFactory.validateParameters(container, containerName, values);
        } catch (FormalParameterException e) {
            throw EcException.code(e.getErrorCode()).cause(e).message(e.getMessage()).build();
        }
        for (FormalParameter formal : container.getFormalParameters()) {
            // A given value wins over the default even when it is null, and then nothing is set.
            // For example, with a formal x whose default is 1, values {} set x=1, while values
            // {x=null} set nothing.
            String value = values.containsKey(formal.getName()) ? values.get(formal.getName()) : formal.getDefaultValue();
            if (value != null) {
                // Each value is expanded against expansionContext before it is set.
                m_actualParameterFactory.setActualParameter(target, formal.getName(),
                        m_stringExpander.expand(context, expansionContext, value));
            }
        }
    }

    // ~ Running -------------------------------------------------------------------

    private void enterState(@NotNull Context<?> context, @NotNull FlowRuntimeImpl runtime, @NotNull FlowState flowState)
            {
        // The index is the number of states the run already has, so the first state entered gets 0
        // and each later entry gets the next number.
        FlowRuntimeStateImpl state = new FlowRuntimeStateImpl(runtime, flowState, runtime.getFlowRuntimeStates().size());
        // A sub-flow is looked up by name in the run's own project. An unknown name leaves subflow
        // null, and the state then falls through to the later branches.
        Flow subflow = flowState.getSubflow() == null ? null
                : m_flowFactory.findByName(runtime.getProject().getName(), flowState.getSubflow());
        if (subflow != null) {
            // The state records the sub-flow's stage, else the stage of its gate, else null,
            // together with the gate itself.
            state.setStage(subflow.getStage() != null ? subflow.getStage() : ((FlowImpl) subflow).getGate() == null ? null
                    : ((FlowImpl) subflow).getGate().getStage(), ((FlowImpl) subflow).getGate());
        }
        // The state is made active before anything runs, so a synchronous completion below passes
        // the guard in completeState.
        state.setActive(true);
        state.setStartDate(new Date());
        // The state joins the run's list before any branch runs, so the active-state check and the
        // outcome fold in completeState include it.
        runtime.getFlowRuntimeStates().add(state);
        m_dao.store(state);
        // Parameters are created first, then the flow state's own parameter sheet is copied onto
        // them, all before the onStart notification.
        m_actualParameterFactory.createActualParameters(state);
        copyActualParameters(flowState.getActualParameters(), state);
        m_emailNotificationSender.flowStateEvent(context, state, EventType.onStart);
        // The branches are tested in order. A disabled task skips the state even if it is manual
        // or names work. A manual state only waits. A found sub-flow wins over a procedure,
        // workflow, process or deployer task. A state with none of these completes with success at
        // once.
        if (flowState.getTask() instanceof TaskImpl && !((TaskImpl) flowState.getTask()).isEnabled()) {
            completeState(context, state, JobOutcome.skipped);
        } else if (flowState.getFlowStateType() == FlowStateType.manual) {
            state.setWaitingOnManual(true);
        } else if (subflow != null) {
            FlowTaskInfo info = startTask(state);
            // The child run gets this state as its calling state, so the child's completion
            // completes this state. The task info links parent to child for abort and delete.
            info.setFlowRuntime(create(context, subflow, null, state));
        } else if (flowState.getSubprocedure() != null) {
            runProcedure(context, runtime, state, flowState);
        } else if (flowState.getSubworkflowDefinition() != null) {
            runWorkflow(context, runtime, state, flowState);
        } else if (flowState.getSubprocess() != null) {
            runProcess(context, runtime, state, flowState, expandedParameters(context, state));
        } else if (flowState.isDeployerTask()) {
            runDeployer(context, runtime, state);
        } else {
            completeState(context, state, JobOutcome.success);
        }
    }

    @NotNull
    private FlowTaskInfo startTask(@NotNull FlowRuntimeStateImpl state) {
        // Each start of work saves a new FlowTaskInfo and makes it the state's last executed task.
        // completeState, abort, handleWorkflowCompletion and delete read it later.
        FlowTaskInfo info = new FlowTaskInfo(state);
        m_dao.getSession().save(info);
        state.setLastExecutedTask(info);
        return info;
    }

    private void copyActualParameters(@Nullable PropertySheet from, @NotNull FlowRuntimeStateImpl to) {
        if (from != null) {
            // Each property of the sheet is set as a parameter of the same name on the runtime
            // state.
            PropertyUtil.fromProperties(from).forEach((name, value) -> m_actualParameterFactory.setActualParameter(to, name, value));
        }
    }

    /**
     * Runs the state's procedure as a job, which completes the state as it completes.
     */
    private void runProcedure(@NotNull Context<?> context, @NotNull FlowRuntimeImpl runtime,
                              @NotNull FlowRuntimeStateImpl state, @NotNull FlowState flowState)
            {
        String projectName = flowState.getSubproject();
        // A plugin key overrides the subproject: the project becomes the promoted plugin's, and an
        // unknown plugin gives no project rather than falling back to the run's.
        if (flowState.getSubpluginKey() != null) {
            Plugin plugin = m_pluginFactory.findPromotedPlugin(flowState.getSubpluginKey());
            projectName = plugin == null ? null : plugin.getName();
        }
        // With neither a subproject nor a plugin key, the procedure is looked up in the run's own
        // project.
        Project project = projectName == null ? flowState.getSubpluginKey() != null ? null : runtime.getProject()
                : m_projectFactory.findByName(projectName);
        Procedure procedure = project == null ? null
                : m_procedureFactory.findByName(project.getName(), flowState.getSubprocedure());
        // A missing project or procedure is logged and ends the state with error, so no transition
        // is followed.
        if (procedure == null) {
            log.warn("Flow state '%s' names no procedure '%s'", flowState.getName(), flowState.getSubprocedure());
            completeState(context, state, JobOutcome.error);
            return;
        }
        Map<String, String> parameters = expandedParameters(context, state);
        // The context must be an OperationContext; any other kind fails the cast.
        OperationContext<?, ?> operationContext = (OperationContext<?, ?>) context;
        JobFactoryState jobState = m_jobFactory.createFactoryState();
        try {
            // Parameter errors while building the job end the state with error instead of
            // propagating.
            m_jobFactory.createFromProcedure(operationContext, jobState, project, procedure, null, null, state, parameters,
                    credentials(runtime, flowState), false);
        } catch (FormalParameterException e) {
            log.warn("Flow state '%s' cannot run procedure '%s': %s", flowState.getName(), procedure.getName(), e.getMessage());
            completeState(context, state, JobOutcome.error);
            return;
        }
        launch(context, state, project, jobState);
    }

    @NotNull
    private Map<String, String> expandedParameters(@NotNull Context<?> context, @NotNull FlowRuntimeStateImpl state) {
        // Every value is expanded with the state as expansion context. A state with no parameter
        // sheet gives an empty map.
        Map<String, String> parameters = new HashMap<>();
        if (state.getActualParameters() != null) {
            PropertyUtil.fromProperties(state.getActualParameters())
                    .forEach((name, value) -> parameters.put(name, m_stringExpander.expand(context, state, value)));
        }
        return parameters;
    }

    @NotNull
    private static Map<String, EntityReference> credentials(@NotNull FlowRuntimeImpl runtime, @Nullable FlowState flowState) {
        // The run's credentials are copied, then overlaid by the state's, so the state wins on a
        // shared name: run {db=A} and state {db=B} give {db=B}. The deployer path passes a null
        // flow state and gets only the run's credentials.
        Map<String, EntityReference> credentials = new HashMap<>(runtime.getRuntimeCredentials());
        if (flowState != null && flowState.getCredentialReferences() != null) {
            credentials.putAll(flowState.getCredentialReferences());
        }
        return credentials;
    }

    /**
     * Stores the state's job with its session, and starts it once the run's transaction commits.
     */
    private void launch(@NotNull Context<?> context, @NotNull FlowRuntimeStateImpl state, @NotNull Project project,
                        @NotNull JobFactoryState jobState) {
        OperationContext<?, ?> operationContext = (OperationContext<?, ?>) context;
        Job job = jobState.getJob();
        // The job takes on the user's ACL and is stored before a session is made for it and its id
        // is sent, since both refer to the stored job.
        m_jobFactory.mergeUserAcl(context, job);
        m_jobFactory.store(jobState);
        m_sessionManager.createEntitySession(authentications(context, project), job);
        startTask(state).setJob(job);
        // The start operation is chained with the job id and submitted, together with the true
        // flag and a reference to the job.
        operationContext.chain(m_contextFactory, m_startStateMachineOperation).addArgument(ArgumentName.jobId, job.getId())
                .submitTo(m_messageSubmitter, operationContext, true, EntityReference.to(job));
    }

    /**
     * Runs the process (of the application, as its snapshot keeps it when one is named, else of a
     * master component of the project) as a job on the environment, through the application's
     * tier map for it.
     */
    private void runProcess(@NotNull Context<?> context, @NotNull FlowRuntimeImpl runtime,
                            @NotNull FlowRuntimeStateImpl state, @Nullable FlowState flowState,
                            @NotNull Map<String, String> parameters) {
        // All names come from the runtime state rather than a flow state, which is why runDeployer
        // can call this with a null flow state.
        String projectName = state.getSubproject() == null ? runtime.getProject().getName() : state.getSubproject();
        Project project = m_projectFactory.findByName(projectName);
        Application application = project == null || state.getSubapplication() == null ? null
                : m_applicationFactory.findByName(projectName, state.getSubapplication(), null);
        Application run = application;
        // With a snapshot name, the process comes from the application revision that the snapshot
        // keeps. An unknown snapshot leaves run null, and so there is no process.
        if (application != null && state.getSnapshotName() != null) {
            Snapshot snapshot = m_snapshotFactory.findByName(application, state.getSnapshotName());
            run = snapshot == null ? null : m_applicationFactory.findByRevisionId(snapshot.getEntityRevision().getUUID());
        }
        // Without an application, the process is looked up by name in the project. When a named
        // application's snapshot was not found, process stays null.
        Process process = run != null ? run.getProcess(state.getSubprocess())
                : application == null && project != null ? m_processFactory.findByName(projectName, null, null,
                state.getSubprocess()) : null;
        // A null environment name becomes empty for the tier map lookup and for the job.
        String environment = StringUtil.nullToEmpty(state.getEnvironmentName());
        TierMap tierMap = application == null ? null : m_tierMapFactory.find(application, environment, projectName);
        // A tier map is required only when an application is named. A project-level process may
        // run without one, and the job then gets an empty tier map name.
        if (project == null || process == null || application != null && tierMap == null) {
            log.warn("Flow state '%s' cannot run process '%s' on environment '%s'", state.getName(),
                    state.getSubprocess(), environment);
            completeState(context, state, JobOutcome.error);
            return;
        }
        JobFactoryState jobState = m_jobFactory.createFactoryState();
        try {
            m_jobFactory.createFromProcess(context, jobState, project, process, tierMap == null ? "" : tierMap.getName(),
                    environment, null, parameters, credentials(runtime, flowState), state);
        } catch (FormalParameterException e) {
            log.warn("Flow state '%s' cannot run process '%s': %s", state.getName(), process.getName(), e.getMessage());
            completeState(context, state, JobOutcome.error);
            return;
        }
        launch(context, state, project, jobState);
    }

    /**
     * The release the run is for: its own, else that of the run whose state runs it, and so on up.
     */
    @Nullable
    public Release findRelease(@NotNull FlowRuntime flowRuntime) {
        FlowRuntime run = flowRuntime;
        // Each step moves to the run whose state called this one, and a top-level run without a
        // release ends with null. For A calling B calling C, where only A has a release,
        // findRelease(C) returns A's release.
        while (run.getRelease() == null && ((FlowRuntimeImpl) run).getCallingFlowRuntimeState() != null) {
            run = ((FlowRuntimeImpl) run).getCallingFlowRuntimeState().getFlowRuntime();
        }
        return run.getRelease();
    }

    /**
     * Runs the release's deployer for the state's stage: a run of its own, whose states deploy each
     * application the deployer has a configuration of for the stage, all at once, each by its
     * process on its environment.
     */
    private void runDeployer(@NotNull Context<?> context, @NotNull FlowRuntimeImpl runtime,
                             @NotNull FlowRuntimeStateImpl state) {
        Release release = findRelease(runtime);
        Stage stage = runtime.getStage();
        // No release, no deployer or no stage gives no configurations. The list copy fixes an
        // order, so each index below pairs a configuration with the state made from it.
        List<DeployerConfiguration> configurations = release == null || release.getDeployer() == null || stage == null
                ? List.of() : new ArrayList<>(release.getDeployer().getDeployerConfigurations(stage.getName()));
        // The deployment is a run of its own with this state as its calling state, so the
        // deployment's completion completes this state.
        FlowRuntimeImpl deployment = new FlowRuntimeImpl(runtime, state.getName());
        deployment.setCallingFlowRuntimeState(state);
        deployment.setStartDate(new Date());
        m_dao.store(deployment);
        startTask(state).setFlowRuntime(deployment);
        List<FlowRuntimeStateImpl> deploys = new ArrayList<>();
        // Every deploy state is stored and active before any process runs. A process that fails at
        // once then completes only its own state, while the others, still active, keep
        // completeState from completing the deployment.
        for (DeployerConfiguration configuration : configurations) {
            FlowRuntimeStateImpl deploy = new FlowRuntimeStateImpl(deployment, configuration, deploys.size());
            deploy.setActive(true);
            deploy.setStartDate(new Date());
            deployment.getFlowRuntimeStates().add(deploy);
            m_dao.store(deploy);
            deploys.add(deploy);
        }
        // Each state runs its configuration's process with that configuration's own parameters.
        // There is no flow state, so only the run's credentials apply.
        for (int index = 0; index < deploys.size(); index++) {
            DeployerConfiguration configuration = configurations.get(index);
            runProcess(context, deployment, deploys.get(index), null, configuration.getActualParameters() == null
                    ? new HashMap<>() : PropertyUtil.fromProperties(configuration.getActualParameters()));
        }
        // With nothing to deploy, the deployment completes with success at once, and this state
        // completes with it.
        if (deploys.isEmpty()) {
            completeRuntime(context, deployment, JobOutcome.success);
        }
    }

    /**
     * Who the work a state starts runs as: the user of the run, and the project's principal.
     */
    @NotNull
    private List<Authentication> authentications(@NotNull Context<?> context, @NotNull Project project) {
        List<Authentication> authentications = new ArrayList<>();
        // Without a session, only the project principal is used. With one, the primary user comes
        // first, with its group names.
        if (context.getSession() != null) {
            Authentication user = context.getSession().getPrimaryAuthentication();
            authentications.add(m_authenticationFactory.createWithGroupNames(user.getUserName(), user.getGroups(), true));
        }
        authentications.add(m_projectFactory.createProjectPrincipalAuthentication(project));
        return authentications;
    }

    /**
     * Runs the state's workflow, in its starting state (else the first startable one), with the
     * state's parameters; the workflow completes the state as it completes.
     */
    private void runWorkflow(@NotNull Context<?> context, @NotNull FlowRuntimeImpl runtime,
                             @NotNull FlowRuntimeStateImpl state, @NotNull FlowState flowState) {
        String projectName = flowState.getSubproject() == null ? runtime.getProject().getName() : flowState.getSubproject();
        WorkflowDefinition definition = m_workflowDefinitionFactory.findByName(projectName, flowState.getSubworkflowDefinition());
        String startingName = flowState.getSubworkflowStartingState();
        // An unnamed starting state defaults to the first startable state definition, in the order
        // the definition lists them.
        if (definition != null && startingName == null) {
            startingName = definition.getStateDefinitions().stream().filter(StateDefinition::isStartable)
                    .map(StateDefinition::getName).findFirst().orElse(null);
        }
        // An unknown definition, no startable state, or a starting name the definition lacks is
        // logged and ends the state with error.
        if (definition == null || startingName == null || definition.getStateDefinition(startingName) == null) {
            log.warn("Flow state '%s' names no workflow definition '%s' to start", flowState.getName(),
                    flowState.getSubworkflowDefinition());
            completeState(context, state, JobOutcome.error);
            return;
        }
        // The steps keep this order: store the workflow, make its starting state active, resolve
        // the state's parameters into it and save them as initial parameters. Only then are the
        // session and task info set up and the start message sent.
        Workflow workflow = m_workflowFactory.create(context, definition, null, List.of());
        m_workflowFactory.store(workflow);
        State starting = workflow.getState(startingName);
        workflow.setStartingState(starting);
        m_workflowFactory.makeActiveState(context, starting, null, true);
        m_workflowFactory.resolveParameters(context, starting, state,
                state.getActualParameters() == null ? Map.of() : PropertyUtil.fromProperties(state.getActualParameters()));
        m_workflowFactory.saveInitialParameters(workflow);
        Session session = m_sessionManager.createEntitySession(authentications(context, definition.getProject()), workflow);
        startTask(state).setWorkflow(workflow);
        // Unlike launch, this chained context carries the new session and the starting state's id.
        OperationContext<?, ?> start = ((OperationContext<?, ?>) context).chain(m_contextFactory, m_startWorkflowOperation)
                .setSession(session).addArgument(ArgumentName.startingStateId, starting.getId());
        start.submitTo(m_messageSubmitter, start, true, EntityReference.to(workflow));
    }

    /**
     * Completes the state that ran the workflow, once it completes.
     */
    public void handleWorkflowCompletion(@NotNull Context<?> context, @NotNull Workflow workflow) {
        // Each task info that started this workflow is found, and its state completes with success
        // whatever the workflow's outcome. States that are no longer active are passed over.
        for (Object info : m_dao.criteria(FlowTaskInfo.class).add(Restrictions.eq("workflow", workflow)).list()) {
            FlowRuntimeState state = ((FlowTaskInfo) info).getFlowRuntimeState();
            if (state.isActive()) {
                completeState(context, state, JobOutcome.success);
            }
        }
    }

    /**
     * Completes the state that ran the job, once it completes.
     */
    public void handleJobCompletion(@NotNull Context<?> context, @NotNull Job job) {
        // A job not started by a flow state, or whose state is no longer active (for example after
        // abort), changes nothing. A null outcome counts as success in completeState.
        FlowRuntimeState state = job.getFlowRuntimeState();
        if (state != null && state.isActive()) {
            completeState(context, state, job.getOutcome());
        }
    }

    /**
     * Completes the active state with the outcome, and the run goes on from it: to the target of
     * its first transition whose condition holds, else (or after a failure) to its own completion.
     */
    public void completeState(@NotNull Context<?> context, @NotNull FlowRuntimeState flowRuntimeState,
                              @Nullable JobOutcome outcome) {
        FlowRuntimeStateImpl state = (FlowRuntimeStateImpl) flowRuntimeState;
        FlowRuntimeImpl runtime = (FlowRuntimeImpl) state.getFlowRuntime();
        // This guard makes completion happen once: repeated calls and late notices for an inactive
        // state or a completed run return without effect.
        if (!state.isActive() || runtime.isCompleted()) {
            return;
        }
        state.setActive(false);
        state.setWaitingOnManual(null);
        // The manual wait flag is cleared to null, and an outcome of null is stored as success.
        state.setOutcome(outcome == null ? JobOutcome.success : outcome);
        state.setFinishDate(new Date());
        // The last task info gets the same outcome, so the record of the started work matches the
        // state.
        if (state.getLastExecutedTask() != null) {
            state.getLastExecutedTask().setOutcome(state.getOutcome());
        }
        m_emailNotificationSender.flowStateEvent(context, state, EventType.onCompletion);
        // An error never follows a transition; every other outcome, skipped included, looks for a
        // next state.
        FlowState next = state.getOutcome() == JobOutcome.error ? null : nextState(context, state);
        // With no next state, the run completes only once no state is active, so parallel deploy
        // states finish their deployment with the last of them. The run's outcome folds every
        // state's outcome with JobStepFactory.worst, starting from success. A found next state is
        // entered even while other states are active.
        if (next == null && runtime.getActiveState() == null) {
            completeRuntime(context, runtime, runtime.getFlowRuntimeStates().stream().map(FlowRuntimeState::getOutcome)
                    .reduce(JobOutcome.success, JobStepFactory::worst));
        } else if (next != null) {
            enterState(context, runtime, next);
        }
    }

    @Nullable
    private FlowState nextState(@NotNull Context<?> context, @NotNull FlowRuntimeStateImpl state) {
        // Deploy states made from configurations have no flow state, and so they have no
        // transitions.
        if (state.getFlowState() == null) {
            return null;
        }
        // Transitions are tried in list order, and the first that holds wins. A condition is
        // expanded against the state and trimmed, and it fails only as false in any letter case or
        // exactly 0. So empty, yes, 1 and 0.0 pass, while FALSE and 0 fail.
        for (FlowTransition transition : state.getFlowState().getFlowTransitions()) {
            String condition = transition.getCondition();
            if (!StringUtil.isEmpty(condition)) {
                condition = m_stringExpander.expand(context, state, condition).trim();
            }
            if (StringUtil.isEmpty(condition) || !"false".equalsIgnoreCase(condition) && !"0".equals(condition)) {
                return transition.getTargetFlowState();
            }
        }
        return null;
    }

    private void completeRuntime(@NotNull Context<?> context, @NotNull FlowRuntimeImpl runtime,
                                 @NotNull JobOutcome outcome) {
        runtime.setCompleted(true);
        // An aborted run always ends in error, a skipped outcome is reported as success, and any
        // other outcome is kept.
        runtime.setOutcome(runtime.isAborted() ? JobOutcome.error : outcome == JobOutcome.skipped ? JobOutcome.success
                : outcome);
        runtime.setFinishDate(new Date());
        // Completing a sub-flow or deployment run completes its calling state with this run's
        // outcome, so completion climbs through nested runs.
        if (runtime.getCallingFlowRuntimeState() != null) {
            completeState(context, runtime.getCallingFlowRuntimeState(), runtime.getOutcome());
        }
    }

    /**
     * Aborts the run: the jobs of its active states are aborted (forcibly when asked), the runs of
     * their sub-flows too, and the run completes with an error.
     */
    public void abort(@NotNull Context<?> context, @NotNull FlowRuntime flowRuntime, @Nullable Boolean force)
            {
        FlowRuntimeImpl runtime = (FlowRuntimeImpl) flowRuntime;
        // A completed run is left as it is.
        if (runtime.isCompleted()) {
            return;
        }
        // The flag is set first, so completeRuntime for this run reports error from here on.
        runtime.setAborted(true);
        for (FlowRuntimeState active : runtime.getFlowRuntimeStates()) {
            FlowRuntimeStateImpl state = (FlowRuntimeStateImpl) active;
            if (!state.isActive()) {
                continue;
            }
            // A sub-flow or deployment run that the state started is aborted first, recursively.
            if (state.getLastExecutedTask() != null && state.getLastExecutedTask().getFlowRuntime() != null) {
                abort(context, state.getLastExecutedTask().getFlowRuntime(), force);
            }
            Job job = state.getLastExecutedTask() == null ? null : state.getLastExecutedTask().getJob();
            // Only a job that has not completed gets an abort message, carrying the job id and the
            // force flag.
            if (job != null && !job.inCompletedState()) {
                ((OperationContext<?, ?>) context).chain(m_contextFactory, m_abortJobOperation)
                        .addArgument(ArgumentName.jobId, job.getId()).addArgument(ArgumentName.force, force)
                        .submitTo(m_messageSubmitter, (OperationContext<?, ?>) context, true, EntityReference.to(job));
            }
            // The state is closed with error directly rather than through completeState, so no
            // transition is followed.
            state.setActive(false);
            state.setWaitingOnManual(null);
            state.setOutcome(JobOutcome.error);
            state.setFinishDate(new Date());
        }
        completeRuntime(context, runtime, JobOutcome.error);
    }

    // ~ Deleting ------------------------------------------------------------------

    /**
     * Makes the runs forget the flow about to be deleted: the flow, its states and their tasks,
     * and the pipeline, stage or gate it runs.
     */
    public void forget(@NotNull Flow flow) {
        // Each update nulls a link from runs or their states to something the flow owns, so the
        // runs outlive its deletion. In turn these cover the tasks of its states, the states, its
        // stages and gates, a run's stage and pipeline, and the flow itself. The shared subquery
        // selects the flow's states.
        String states = "(select state from FlowState state where state.flow = :flow)";
        for (String hql : new String[] {
                "update FlowRuntimeState set task = null where task in (select task from Task task where task.flowState in "
                        + states + ")",
                "update FlowRuntimeState set flowState = null where flowState in " + states,
                "update FlowRuntimeState set stage = null where stage in (select stage from Stage stage where stage.flow = :flow)",
                "update FlowRuntimeState set gate = null where gate in (select gate from Gate gate where gate.flow = :flow)",
                "update FlowRuntime set stage = null where stage in (select stage from Stage stage where stage.flow = :flow)",
                "update FlowRuntime set pipeline = null where pipeline in (select pipeline from Pipeline pipeline"
                        + " where pipeline.flow = :flow)",
                "update FlowRuntime set flow = null where flow = :flow"}) {
            // Bulk HQL updates act in the database directly and do not change entities already
            // loaded in the session.
            m_dao.createQuery(hql).setParameter("flow", flow).executeUpdate();
        }
    }

    /**
     * Makes the runs forget the stage about to be deleted, with its gates and tasks.
     */
    public void forget(@NotNull Stage stage) {
        // The stage's own flow and each gate's flow are forgotten, each together with everything
        // it owns.
        if (stage.getFlow() != null) {
            forget(stage.getFlow());
        }
        for (Gate gate : stage.getGates().values()) {
            if (gate.getFlow() != null) {
                forget(gate.getFlow());
            }
        }
    }

    /**
     * Deletes the project's flows, pipelines (with their stages), own stages and releases, and
     * every run of them.
     */
    public void deleteAll(@NotNull Project project) {
        // Only top-level runs are taken, since delete follows task infos into the runs of
        // sub-flows and deployments.
        for (Object run : m_dao.criteria(FlowRuntimeImpl.class).add(Restrictions.eq("project", project))
                .add(Restrictions.isNull("callingFlowRuntimeState")).list()) {
            delete((FlowRuntime) run);
        }
        // Types are deleted in the order releases, pipelines, stages, flows. A flush after each
        // type sends its deletes to the database before the next type's.
        for (Class<?> type : new Class<?>[] {ReleaseImpl.class, PipelineImpl.class, StageImpl.class, FlowImpl.class}) {
            for (Object owned : m_dao.criteria(type).add(Restrictions.eq("project", project)).list()) {
                m_dao.delete(owned);
            }
            m_dao.flush();
        }
    }

    /**
     * Deletes the runs marked for deletion, with the runs of their sub-flows.
     */
    @Override
    public boolean deleteMarked() {
        // Runs with a non-null deleted mark are taken, and the result reports whether any were
        // found.
        List<?> runtimes = m_dao.criteria(FlowRuntimeImpl.class).add(Restrictions.isNotNull("deleted")).list();
        for (Object runtime : runtimes) {
            delete((FlowRuntime) runtime);
        }
        return !runtimes.isEmpty();
    }

    @NotNull
    @Override
    public EntityType getDeletedType() {
        return FlowRuntimeImpl.TYPE;
    }

    /**
     * Deletes the run with the runs of its sub-flows; their jobs stay.
     */
    public void delete(@NotNull FlowRuntime flowRuntime) {
        // Jobs are detached from the run's states first, so they remain after the states are gone.
        m_dao.createQuery("update Job set flowRuntimeState = null where flowRuntimeState in (select state from"
                + " FlowRuntimeState state where state.flowRuntime = :runtime)").setParameter("runtime", flowRuntime)
                .executeUpdate();
        for (FlowRuntimeState state : flowRuntime.getFlowRuntimeStates()) {
            for (Object info : m_dao.criteria(FlowTaskInfo.class).add(Restrictions.eq("flowRuntimeState", state)).list()) {
                // The state's link to its last task is cleared before the task info is deleted,
                // since it may point to that info. The child run is then deleted recursively.
                FlowRuntime child = ((FlowTaskInfo) info).getFlowRuntime();
                ((FlowRuntimeStateImpl) state).setLastExecutedTask(null);
                m_dao.delete(info);
                if (child != null) {
                    delete(child);
                }
            }
        }
        m_dao.delete(flowRuntime);
    }

    /**
     * Once the transaction that marked the run commits, wakes the background deleter and waits
     * until the run is gone, each look in a transaction of its own.
     *
     * @param timeout seconds to wait at most, or null to wait until it is
     */
    public void waitForDeleteToComplete(@Nullable Long timeout, @NotNull UUID flowRuntimeId) {
        // The wait is registered to run after commit, so that the deleter can see the mark.
        TransactionState.afterCommit(() -> {
            m_backgroundDeleter.trigger();
            // A null timeout waits without limit; a timeout of 5 sets the deadline 5000 ms from
            // now.
            long deadline = timeout == null ? Long.MAX_VALUE : System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(timeout);
            TransactionTemplate transaction = new TransactionTemplate(m_transactionManager);
            // Each look runs in a new transaction, so it reads the database's current state rather
            // than the outer session's copy.
            transaction.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            try {
                // Looks every 100 ms until the run is gone or the deadline passes. Nothing tells
                // the caller which of the two ended the wait.
                while (transaction.execute(status -> m_dao.get(FlowRuntimeImpl.class, flowRuntimeId)) != null
                        && System.currentTimeMillis() < deadline) {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait and sets the thread's interrupted flag again.
                Thread.currentThread().interrupt();
            }
        });
    }
}
