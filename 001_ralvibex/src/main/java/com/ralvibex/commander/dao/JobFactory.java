package com.ralvibex.commander.dao;

import com.ralvibex.acl.AclManager;
import com.ralvibex.acl.Privileges;
import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.context.ContextStack;
import com.ralvibex.core.EntityLockManager;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.EntityFactory;
import com.ralvibex.dao.EntityLocator;
import com.ralvibex.dao.PropertySheetFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.ScrollableResultsIterator;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.dao.StringExpander;
import com.ralvibex.domain.AbstractStep;
import com.ralvibex.domain.Access;
import com.ralvibex.domain.AccessPrivileges;
import com.ralvibex.domain.AclEntry;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.BranchConditionType;
import com.ralvibex.domain.BranchType;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.CredentialAndSource;
import com.ralvibex.domain.DependencyType;
import com.ralvibex.domain.DeployProperties;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.EventType;
import com.ralvibex.domain.FlowRuntimeState;
import com.ralvibex.domain.FormalParameter;
import com.ralvibex.domain.FormalParameterContainer;
import com.ralvibex.domain.FormalParameterException;
import com.ralvibex.domain.Impersonatable;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobImpl;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.JobStepDependency;
import com.ralvibex.domain.JobStepImpl;
import com.ralvibex.domain.JobStructure;
import com.ralvibex.domain.Plugin;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.ProcedureStep;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.ProcessDependency;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.ResolvedWorkspace;
import com.ralvibex.domain.RuntimeCredential;
import com.ralvibex.domain.RuntimeCredentialImpl;
import com.ralvibex.domain.Schedule;
import com.ralvibex.domain.Severity;
import com.ralvibex.domain.State;
import com.ralvibex.domain.StateMachineImpl;
import com.ralvibex.domain.StringPropertyImpl;
import com.ralvibex.domain.TierMap;
import com.ralvibex.domain.TierMapping;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.notifier.EmailNotificationSender;
import com.ralvibex.operation.ContextFactory;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.statemachine.StateMachineFactoryState;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.TargetClassAware;
import com.ralvibex.util.Wrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.hibernate.ScrollMode;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Makes jobs: from a procedure, its steps and those of the subprocedures they call, in a tree
 * whose steps wait on each other as they run, one after another or, where parallel, together;
 * and finds, names and deletes them.
 */
public class JobFactory implements EntityFactory<Job> {
    /**
     * The script that tells whether the job has failed.
     */
    private static final String JOB_FAILED_SCRIPT = "String(myJob.outcome) == \"error\"";
    /**
     * The run condition of the steps that run only once their job has failed.
     */
    private static final String FAILED_JOB_CONDITION = "$[/javascript " + JOB_FAILED_SCRIPT + "]";

    @Lazywired
    private EmailNotificationSender m_emailNotificationSender;
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private AclManager m_aclManager;
    @Lazywired
    private ActualParameterFactory m_actualParameterFactory;
    @Lazywired
    private ArtifactVersionFactory m_artifactVersionFactory;
    @Lazywired
    private EntityLocator m_entityLocator;
    @Lazywired
    private EntityLockManager m_entityLockManager;
    @Lazywired
    private JobStateMachineFactory m_stateMachineFactory;
    @Lazywired
    private JobStepFactory m_jobStepFactory;
    @Lazywired
    private LogEntryFactory m_logEntryFactory;
    @Lazywired
    private ProcedureFactory m_procedureFactory;
    @Lazywired
    private ComponentFactory m_componentFactory;
    @Lazywired
    private PluginFactory m_pluginFactory;
    @Lazywired
    private ProjectFactory m_projectFactory;
    @Lazywired
    private PropertySheetFactory m_propertySheetFactory;
    @Lazywired
    private ResourceUsageFactory m_resourceUsageFactory;
    @Lazywired
    private SessionManager m_sessionManager;
    @Lazywired
    private StringExpander m_stringExpander;
    @Lazywired
    private WorkspaceFactory m_workspaceFactory;
    @Lazywired
    private PlatformTransactionManager m_transactionManager;
    @Lazywired
    private ContextFactory m_contextFactory;
    @Lazywired
    private Operation<?, ?> m_abortJobOperation;

    @NotNull
    @Override
    public Type getType() {
        return Type.job;
    }

    @Nullable
    @Override
    public Job findById(@NotNull UUID id) {
        return m_dao.get(JobImpl.class, id);
    }

    /**
     * The job of the name, or null.
     */
    @Nullable
    public Job findByName(@NotNull String name) {
        return (Job) m_dao.criteria(JobImpl.class).add(Restrictions.eq("name", name)).uniqueResult();
    }

    /**
     * The job of the id, or of the name.
     */
    @Nullable
    public Job findById(@NotNull String idOrName) {
        return find(null, idOrName);
    }

    @NotNull
    @Override
    public ResultsIterator<Job> findAll() {
        return new ScrollableResultsIterator<>(m_dao.criteria(JobImpl.class).scroll(ScrollMode.FORWARD_ONLY));
    }

    /**
     * The job a value names, by id or by name; job names are unique among all jobs.
     */
    @Nullable
    @Override
    public Job find(@Nullable Entity container, @NotNull Object value) {
        UUID id = toId(value);
        return id != null ? findById(id) : (Job) m_dao.criteria(JobImpl.class)
                .add(Restrictions.eq("name", value.toString())).setComment("findJobByName").uniqueResult();
    }

    /**
     * The id a value gives, or null when it is no id.
     */
    @Nullable
    static UUID toId(@NotNull Object value) {
        try {
            return value instanceof UUID ? (UUID) value : UUID.fromString(value.toString());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @NotNull
    @Override
    public Entity getContainer(@NotNull Job job) {
        return job.getProject();
    }

    @NotNull
    @Override
    public Entity getAclGraphParent(@NotNull Job job) {
        return job.getProject();
    }

    @NotNull
    public JobFactoryState createFactoryState() {
        return new JobFactoryState();
    }

    /**
     * Makes the job of a procedure: its root step runs the procedure, whose steps, and those of the
     * subprocedures they call, become steps of the job. The parameters and their defaults are
     * properties of the job, those passed to a subprocedure of the step that calls it.
     *
     * @param credentials the credentials the job's steps may read, by name
     * @param external    whether a tool outside the server runs the job's steps
     * @throws FormalParameterException when the parameters do not fit the procedure's
     */
    public void createFromProcedure(@NotNull OperationContext<?, ?> context, @NotNull JobFactoryState state,
                                    @NotNull Project owningProject, @NotNull Procedure procedure,
                                    @Nullable Schedule schedule, @Nullable State workflowState,
                                    @Nullable FlowRuntimeState flowRuntimeState, @NotNull Map<String, String> parameters,
                                    @Nullable Map<String, EntityReference> credentials, boolean external)
            throws FormalParameterException {
        validateParameters(procedure, procedure.getName(), parameters);
        JobImpl job = createJob(state, owningProject, procedure);
        job.setLiveSchedule(schedule);
        job.setFlowRuntimeState(flowRuntimeState);
        JobStepImpl root = (JobStepImpl) job.getRootStep();
        root.setExternal(external);
        root.setResourceName(procedure.getResourceName());
        root.setWorkspaceName(procedure.getWorkspaceName());
        if (credentials != null) {
            root.setAttachedCredentials(credentials);
        }
        setJobParameters(job, procedure, parameters);
        Set<Procedure> calling = new HashSet<>();
        calling.add(procedure);
        addSteps(state, root, procedure, calling);
        createStateMachine(state, job, root);
    }

    /**
     * Gives the job its parameters, properties of its own: those passed, and the defaults of the
     * container's others.
     */
    private void setJobParameters(@NotNull JobImpl job, @NotNull FormalParameterContainer container,
                                  @NotNull Map<String, String> parameters) {
        PropertySheet sheet = m_propertySheetFactory.create(job);
        parameters.forEach((name, value) -> m_propertySheetFactory.add(sheet, new StringPropertyImpl(name, value)));
        for (FormalParameter formal : container.getFormalParameters()) {
            if (sheet.getProperty(formal.getName()) == null && formal.getDefaultValue() != null) {
                m_propertySheetFactory.add(sheet, new StringPropertyImpl(formal.getName(), formal.getDefaultValue()));
            }
        }
    }

    /**
     * Makes the job of an application's process on the environment the application's tier map
     * names: each step of the process becomes a step of the job, one that calls a procedure holding
     * the procedure's steps, one that calls a component's process the steps of that process. A step
     * runs on the resources and pools of the environment tier its application tier maps to, on each
     * in parallel when there are several; a step of a component's process runs where the step that
     * calls the process does. A step waits on the steps it depends on, the others start with the
     * process; a step depending on another always runs, whether the job failed or not (ALWAYS), only
     * while it has not (SUCCESS), or only once it has (ERROR), when its branch condition, if any,
     * expands to neither "0" nor "false".
     *
     * @throws FormalParameterException when the parameters do not fit the process's
     */
    public void createFromProcess(@NotNull Context<?> context, @NotNull JobFactoryState state,
                                  @NotNull Project owningProject, @NotNull Process process, @NotNull String tierMapName,
                                  @NotNull String environmentName, @Nullable Schedule schedule,
                                  @NotNull Map<String, String> parameters, @Nullable Map<String, EntityReference> credentials,
                                  @Nullable FlowRuntimeState flowRuntimeState) throws FormalParameterException {
        validateParameters(process, process.getName(), parameters);
        JobImpl job = createJob(state, owningProject, null);
        job.setLiveSchedule(schedule);
        job.setProcess(process, tierMapName, environmentName);
        job.setFlowRuntimeState(flowRuntimeState);
        JobStepImpl root = (JobStepImpl) job.getRootStep();
        root.setWorkspaceName(StringUtil.isEmpty(process.getWorkspaceName()) ? owningProject.getWorkspaceName()
                : process.getWorkspaceName());
        if (credentials != null) {
            root.setAttachedCredentials(credentials);
        }
        setJobParameters(job, process, parameters);
        Application application = process.getApplication();
        addProcessSteps(state, root, process, application == null ? null : application.getTierMap(tierMapName), List.of());
        createStateMachine(state, job, root);
    }

    /**
     * Makes a job of the process that stands for a run that failed before it could be made.
     */
    public void createFromProjectForProcess(@NotNull JobFactoryState state, @NotNull Project project,
                                            @Nullable Process process, @Nullable String tierMapName,
                                            @Nullable String environmentName, @Nullable Schedule schedule) {
        JobImpl job = createJob(state, project, null);
        job.setLiveSchedule(schedule);
        job.setProcess(process, tierMapName, environmentName);
    }

    /**
     * Makes a step of each step of the process under the parent.
     *
     * @param resources where the steps that name no application tier run
     */
    private void addProcessSteps(@NotNull JobFactoryState state, @NotNull JobStepImpl parent, @NotNull Process process,
                                 @Nullable TierMap tierMap, @NotNull List<String> resources) throws FormalParameterException {
        for (ProcessStep processStep : process.getProcessSteps()) {
            JobStepImpl step = (JobStepImpl) m_jobStepFactory.create(parent, processStep.getName());
            state.getSteps().add(step);
            step.setProcessStep(processStep);
            List<String> stepResources = processStep.getApplicationTier() == null ? resources
                    : tierResources(tierMap, processStep.getApplicationTier());
            if (stepResources.size() > 1) {
                for (String resource : stepResources) {
                    JobStepImpl onResource = (JobStepImpl) m_jobStepFactory.create(step, processStep.getName() + " on " + resource);
                    state.getSteps().add(onResource);
                    addProcessStep(state, onResource, processStep, tierMap, List.of(resource));
                    onResource.setParallel(true);
                }
            } else {
                addProcessStep(state, step, processStep, tierMap, stepResources);
            }
        }
    }

    /**
     * Makes the step one that runs the process step, on the resource given, if any.
     */
    private void addProcessStep(@NotNull JobFactoryState state, @NotNull JobStepImpl step,
                                @NotNull ProcessStep processStep, @Nullable TierMap tierMap,
                                @NotNull List<String> resources) throws FormalParameterException {
        ((AbstractStep) step).copyStepProperties((AbstractStep) processStep);
        step.setResourceName(resources.isEmpty() ? null : resources.get(0));
        if (StringUtil.isEmpty(step.getWorkspaceName())) {
            step.setWorkspaceName(step.getParent() == null ? null : step.getParent().getWorkspaceName());
        }
        if (processStep.getActualParameters() != null) {
            processStep.getActualParameters().getProperties().forEach((name, value) ->
                    m_actualParameterFactory.setActualParameter(step, name, String.valueOf(value.getValue())));
        }
        setDefaultLogFileName(step);
        Process process = processStep.getProcess();
        if (!StringUtil.isEmpty(processStep.getSubcomponent()) && !StringUtil.isEmpty(processStep.getSubcomponentProcess())) {
            Application application = process.getApplication() != null ? process.getApplication()
                    : process.getComponent() == null ? null : process.getComponent().getApplication();
            Component component = StringUtil.isEmpty(processStep.getSubcomponentApplication()) || application == null
                    ? process.getOwningProject().getComponent(processStep.getSubcomponent())
                    : application.getComponent(processStep.getSubcomponent());
            Process called = component == null ? null
                    : m_componentFactory.resolveComponent(component).getProcess(processStep.getSubcomponentProcess());
            if (called == null) {
                throw EcException.code(ErrorCodes.NoSuchProcess)
                        .message("Step '%s' calls process '%s' of component '%s', which does not exist", step.getName(),
                                processStep.getSubcomponentProcess(), processStep.getSubcomponent()).build();
            }
            step.setProcess(called);
            validateParameters(called, called.getName(), actuals(step));
            addProcessSteps(state, step, called, tierMap, resources);
        } else if (!StringUtil.isEmpty(step.getSubprocedure())) {
            Project project = subproject(process.getOwningProject(), step.getSubproject());
            Procedure subprocedure = project == null ? null : project.getProcedure(step.getSubprocedure());
            if (subprocedure == null) {
                throw EcException.code(ErrorCodes.NoSuchProcedure)
                        .message("Step '%s' calls procedure '%s', which does not exist in project '%s'", step.getName(),
                                step.getSubprocedure(), step.getSubproject()).build();
            }
            step.copySubprocedure(subprocedure);
            Set<Procedure> calling = new HashSet<>();
            calling.add(subprocedure);
            addSubprocedureSteps(state, step, subprocedure, calling);
        }
    }

    @NotNull
    private static Map<String, String> actuals(@NotNull JobStep step) {
        Map<String, String> actuals = new LinkedHashMap<>();
        if (step.getActualParameters() != null) {
            step.getActualParameters().getProperties().forEach((name, property) -> actuals.put(name, String.valueOf(property.getValue())));
        }
        return actuals;
    }

    /**
     * The project a step's subproject names: its own when empty, a plugin's as "/plugins/&lt;key or
     * name&gt;...", else the project of the name.
     */
    @Nullable
    private Project subproject(@NotNull Project own, @Nullable String subproject) {
        if (StringUtil.isEmpty(subproject)) {
            return own;
        }
        if (subproject.startsWith("/plugins/")) {
            String plugin = subproject.substring("/plugins/".length()).split("/")[0];
            Plugin found = m_pluginFactory.findPromotedPlugin(plugin);
            found = found != null ? found : m_pluginFactory.findByName(plugin);
            return found == null ? null : found.getProject();
        }
        return m_projectFactory.findByName(subproject);
    }

    /**
     * The names of the resources and pools of the environment tier the application tier maps to,
     * in name order; none when it maps to none.
     */
    @NotNull
    private static List<String> tierResources(@Nullable TierMap tierMap, @NotNull ApplicationTier tier) {
        List<String> names = new ArrayList<>();
        for (TierMapping mapping : tierMap == null ? List.<TierMapping>of() : tierMap.getTierMappings().values()) {
            if (mapping.getApplicationTierName().equals(tier.getName())) {
                names.addAll(mapping.getEnvironmentTier().getResources().keySet());
                names.addAll(mapping.getEnvironmentTier().getResourcePools().keySet());
            }
        }
        names.sort(null);
        return names;
    }

    /**
     * Makes the steps of a process's job step wait as the process's dependencies say, and the
     * parent finish after all of them.
     */
    private void wireProcess(@NotNull StateMachineFactoryState machine, @NotNull JobStepImpl parent) {
        Map<UUID, JobStep> steps = new HashMap<>();
        for (JobStep step : parent.getChildren()) {
            steps.put(step.getProcessStep().getId(), step);
        }
        for (JobStep child : parent.getChildren()) {
            JobStepImpl step = (JobStepImpl) child;
            boolean depends = false;
            for (ProcessDependency dependency : step.getProcessStep().getProcess().getProcessDependencies()) {
                JobStep source = steps.get(dependency.getSource().getId());
                if (source != null && dependency.getTarget().getId().equals(step.getProcessStep().getId())) {
                    depends = true;
                    step.addDependency(new JobStepDependency(source, DependencyType.FINISH_TO_START));
                    step.setAlwaysRun(step.isAlwaysRun() || dependency.getBranchType() != BranchType.SUCCESS);
                    if (dependency.getBranchType() == BranchType.ERROR) {
                        step.setCondition(FAILED_JOB_CONDITION);
                    }
                    if (dependency.getBranchConditionType() != null && dependency.getBranchConditionType() != BranchConditionType.NONE) {
                        // An error branch keeps its wait for the job to fail: the branch condition,
                        // expanded first, is the step's condition only once the job has failed.
                        step.setCondition(dependency.getBranchType() == BranchType.ERROR
                                ? "$[/javascript " + JOB_FAILED_SCRIPT + " ? \"" + dependency.getBranchCondition() + "\" : \"false\"]"
                                : dependency.getBranchCondition());
                    }
                }
            }
            if (!depends) {
                step.addDependency(new JobStepDependency(parent, DependencyType.START_TO_START));
            }
            for (JobStep onResource : step.getChildren()) {
                if (onResource.getProcessStep() == null && onResource.getProcedureStep() == null) {
                    ((JobStepImpl) onResource).setAlwaysRun(step.isAlwaysRun());
                }
            }
            m_stateMachineFactory.addStartDependencies(machine, step);
            parent.addDependency(new JobStepDependency(step, DependencyType.FINISH_TO_FINISH));
            m_stateMachineFactory.addCompletionDependency(machine, parent, step);
            wire(machine, step);
        }
    }

    /**
     * Gives the root step of a process's job, made and stored, the steps of the container to run
     * first, under a step of their own, and its error handlers to run last, once the job has
     * failed: the steps that provision the environment the job made from a template, and tear it
     * down.
     */
    public void addContainerRootStepParameters(@NotNull JobStep rootStep, @NotNull ProcedureDescriptorContainer container) {
        JobStepImpl root = (JobStepImpl) rootStep;
        JobFactoryState state = createFactoryState();
        state.setJob(root.getJob());
        StateMachineFactoryState machine = m_stateMachineFactory.createFactoryState();
        machine.setStateMachine(root.getJob().getStateMachine());
        List<JobStep> processSteps = new ArrayList<>(root.getChildren());
        JobStepImpl setup = (JobStepImpl) m_jobStepFactory.create(root, "Setup " + ((JobImpl) root.getJob()).getEnvironmentName());
        state.getSteps().add(setup);
        setup.setWorkspaceName(root.getWorkspaceName());
        JobStepImpl handler = null;
        try {
            for (ProcedureDescriptorComponent component : container.getProcedureDescriptorComponents()) {
                addComponent(state, setup, component);
            }
            if (container.getErrorHandler() != null) {
                handler = addComponent(state, root, container.getErrorHandler());
                handler.setCondition(FAILED_JOB_CONDITION);
                // The job has failed when they run: they all run all the same.
                for (JobStep step : state.getSteps()) {
                    for (JobStep enclosing = step; enclosing != null; enclosing = enclosing.getParent()) {
                        ((JobStepImpl) step).setAlwaysRun(step.isAlwaysRun() || enclosing.equals(handler));
                    }
                }
            }
        } catch (FormalParameterException e) {
            throw EcException.code(e.getErrorCode()).message(e.getMessage()).build();
        }
        for (JobStep step : state.getSteps()) {
            m_stateMachineFactory.addJobStep(machine, step);
        }
        after(machine, root, setup, List.of(root));
        for (JobStep step : processSteps) {
            if (step.getDependencies().removeIf(dependency -> dependency.getDependencyJobStep().equals(root)
                    && dependency.getType() == DependencyType.START_TO_START)) {
                root.getStateMachineState().getDependents().remove(step.getStateMachineState());
                step.addDependency(new JobStepDependency(setup, DependencyType.FINISH_TO_START));
                m_stateMachineFactory.addStartDependencies(machine, step);
            }
        }
        if (handler != null) {
            processSteps.add(setup);
            after(machine, root, handler, processSteps);
        }
        store(state);
    }

    /**
     * Makes a new step of the parent start once the others have finished (with the parent, for the
     * parent itself), and the parent finish after it.
     */
    private void after(@NotNull StateMachineFactoryState machine, @NotNull JobStepImpl parent, @NotNull JobStepImpl step,
                       @NotNull List<JobStep> others) {
        for (JobStep other : others) {
            step.addDependency(new JobStepDependency(other, other.equals(parent) ? DependencyType.START_TO_START
                    : DependencyType.FINISH_TO_START));
        }
        m_stateMachineFactory.addStartDependencies(machine, step);
        parent.addDependency(new JobStepDependency(step, DependencyType.FINISH_TO_FINISH));
        m_stateMachineFactory.addCompletionDependency(machine, parent, step);
        wire(machine, step);
    }

    /**
     * Whether the job deploys only the components whose versions its environment does not have yet:
     * its parameter of that name says "1" or "true".
     */
    public boolean isSmartDeploy(@NotNull Job job) {
        Property<?> option = job.getPropertySheet() == null ? null
                : job.getPropertySheet().getProperty(DeployProperties.SMART_DEPLOY_PARAM.getValue());
        String value = option == null ? null : String.valueOf(option.getValue());
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * Makes the job of the container's steps, in the project: each becomes a step (one that calls
     * a procedure gets the procedure's steps under it), each named container a step holding those
     * of its own; the steps of the error handlers of containers run, after the others and among
     * them, only once the job has failed.
     *
     * @throws EcException when a procedure's parameters do not fit the parameters passed to it
     */
    public void createContainerJob(@NotNull OperationContext<?, ?> context, @NotNull Project project,
                                   @NotNull JobFactoryState state, @NotNull ProcedureDescriptorContainer container) {
        JobImpl job = createJob(state, project, null);
        JobStepImpl root = (JobStepImpl) job.getRootStep();
        root.setResourceName(project.getResourceName());
        root.setWorkspaceName(project.getWorkspaceName());
        try {
            addComponents(state, root, container);
        } catch (FormalParameterException e) {
            throw EcException.code(e.getErrorCode()).message(e.getMessage()).build();
        }
        createStateMachine(state, job, root);
    }

    private void addComponents(@NotNull JobFactoryState state, @NotNull JobStepImpl parent,
                               @NotNull ProcedureDescriptorContainer container) throws FormalParameterException {
        for (ProcedureDescriptorComponent component : container.getProcedureDescriptorComponents()) {
            addComponent(state, parent, component);
        }
        if (container.getErrorHandler() != null) {
            int first = state.getSteps().size();
            for (ProcedureDescriptorComponent component : container.getErrorHandler().getProcedureDescriptorComponents()) {
                addComponent(state, parent, component).setCondition(FAILED_JOB_CONDITION);
            }
            for (JobStep step : state.getSteps().subList(first, state.getSteps().size())) {
                ((JobStepImpl) step).setAlwaysRun(true);
            }
        }
    }

    @NotNull
    private JobStepImpl addComponent(@NotNull JobFactoryState state, @NotNull JobStepImpl parent,
                                     @NotNull ProcedureDescriptorComponent component) throws FormalParameterException {
        JobStepImpl step = (JobStepImpl) m_jobStepFactory.create(parent, String.valueOf(component.getName()));
        state.getSteps().add(step);
        step.setWorkspaceName(parent.getWorkspaceName());
        if (component instanceof ProcedureDescriptorContainer) {
            resolveResourceName(step);
            addComponents(state, step, (ProcedureDescriptorContainer) component);
            return step;
        }
        ProcedureDescriptor descriptor = (ProcedureDescriptor) component;
        step.setCommand(descriptor.getCommand());
        step.setResourceName(descriptor.getResourceName());
        step.setBroadcast(descriptor.isBroadcast());
        step.setErrorHandling(descriptor.getErrorHandling());
        resolveResourceName(step);
        setDefaultLogFileName(step);
        Procedure procedure = descriptor.getProcedure();
        if (procedure != null) {
            step.copySubprocedure(procedure);
            descriptor.getActualParameters().forEach((name, value) ->
                    m_actualParameterFactory.setActualParameter(step, name, value));
            Set<Procedure> calling = new HashSet<>();
            calling.add(procedure);
            addSubprocedureSteps(state, step, procedure, calling);
        }
        return step;
    }

    /**
     * Gives the job its state machine, with every step made.
     */
    private void createStateMachine(@NotNull JobFactoryState state, @NotNull JobImpl job, @NotNull JobStepImpl root) {
        StateMachineFactoryState machine = m_stateMachineFactory.createFactoryState();
        machine.setStateMachine(new StateMachineImpl());
        job.setStateMachine(machine.getStateMachine());
        state.setStateMachine(machine);
        for (JobStep step : state.getSteps()) {
            m_stateMachineFactory.addJobStep(machine, step);
        }
        wire(machine, root);
    }

    /**
     * Makes a job that a tool outside the server runs: a root step, and whatever steps the tool
     * makes.
     */
    public void createFromProject(@NotNull JobFactoryState state, @NotNull Project project,
                                  @Nullable Procedure procedure, @Nullable Schedule schedule,
                                  @Nullable State workflowState) {
        createJob(state, project, procedure).setLiveSchedule(schedule);
    }

    @NotNull
    private JobImpl createJob(@NotNull JobFactoryState state, @NotNull Project project, @Nullable Procedure procedure) {
        JobImpl job = new JobImpl(project, procedure, "");
        m_dao.assignKey(job);
        job.setName("job_" + job.getId());
        JobStepImpl root = new JobStepImpl(job, null, procedure == null ? job.getName() : procedure.getName());
        m_dao.assignKey(root);
        root.setProcedure(procedure);
        root.setProcedureName(procedure == null ? null : procedure.getName());
        if (procedure != null) {
            root.copySubprocedure(procedure);
        }
        job.setRootStep(root);
        state.setJob(job);
        state.getSteps().add(root);
        return job;
    }

    /**
     * Makes a step of each step of the procedure, and under those that call one the steps of the
     * subprocedure.
     *
     * @param calling the procedures being called, of which none may call itself again
     */
    private void addSteps(@NotNull JobFactoryState state, @NotNull JobStepImpl parent, @NotNull Procedure procedure,
                          @NotNull Set<Procedure> calling) throws FormalParameterException {
        for (ProcedureStep procedureStep : procedure.getSteps()) {
            JobStepImpl step = (JobStepImpl) m_jobStepFactory.create(parent, procedureStep.getName());
            state.getSteps().add(step);
            step.setProcedure(procedure);
            step.setProcedureName(procedure.getName());
            m_jobStepFactory.resetProperties(step, procedureStep);
            if (StringUtil.isEmpty(step.getWorkspaceName())) {
                step.setWorkspaceName(StringUtil.isEmpty(procedure.getWorkspaceName()) ? parent.getWorkspaceName()
                        : procedure.getWorkspaceName());
            }
            resolveResourceName(step);
            setDefaultLogFileName(step);
            if (!StringUtil.isEmpty(step.getSubprocedure())) {
                String projectName = StringUtil.isEmpty(step.getSubproject()) ? procedure.getProject().getName()
                        : step.getSubproject();
                Procedure subprocedure = m_procedureFactory.findByName(projectName, step.getSubprocedure());
                if (subprocedure == null) {
                    throw EcException.code(ErrorCodes.NoSuchProcedure)
                            .message("Step '%s' calls procedure '%s', which does not exist in project '%s'",
                                    step.getName(), step.getSubprocedure(), projectName).build();
                }
                if (!calling.add(subprocedure)) {
                    throw EcException.code(ErrorCodes.CircularProcedureReference)
                            .message("Step '%s' calls procedure '%s', which it is part of", step.getName(),
                                    subprocedure.getName()).build();
                }
                addSubprocedureSteps(state, step, subprocedure, calling);
                calling.remove(subprocedure);
            }
        }
    }

    /**
     * Makes the steps of the subprocedure the step calls under it, once the parameters the step
     * passes, with the defaults of those it does not, fit the subprocedure's.
     */
    private void addSubprocedureSteps(@NotNull JobFactoryState state, @NotNull JobStepImpl step,
                                      @NotNull Procedure subprocedure, @NotNull Set<Procedure> calling)
            throws FormalParameterException {
        Map<String, String> actuals = new LinkedHashMap<>();
        if (step.getActualParameters() != null) {
            step.getActualParameters().getProperties().forEach((name, property) ->
                    actuals.put(name, String.valueOf(property.getValue())));
        }
        validateParameters(subprocedure, subprocedure.getName(), actuals);
        for (FormalParameter formal : subprocedure.getFormalParameters()) {
            if (!actuals.containsKey(formal.getName()) && formal.getDefaultValue() != null) {
                m_actualParameterFactory.setActualParameter(step, formal.getName(), formal.getDefaultValue());
            }
        }
        addSteps(state, step, subprocedure, calling);
    }

    /**
     * Makes the parent's steps wait on each other: a step on the one before it, or when that runs in
     * parallel on the parallel steps before it; a parallel step after parallel steps starts when
     * they do; the first starts with its parent, which finishes after all of them.
     */
    private void wire(@NotNull StateMachineFactoryState machine, @NotNull JobStepImpl parent) {
        if (!parent.getChildren().isEmpty() && parent.getChildren().get(0).getProcessStep() != null) {
            wireProcess(machine, parent);
            return;
        }
        JobStep previous = null;
        List<JobStep> parallelRun = new ArrayList<>();
        for (JobStep step : parent.getChildren()) {
            if (previous == null) {
                step.addDependency(new JobStepDependency(parent, DependencyType.START_TO_START));
            } else if (step.isSerial() || previous.isSerial()) {
                for (JobStep prior : parallelRun.isEmpty() || previous.isSerial() ? List.of(previous) : parallelRun) {
                    step.addDependency(new JobStepDependency(prior, DependencyType.FINISH_TO_START));
                }
            } else {
                for (JobStepDependency dependency : previous.getDependencies()) {
                    if (dependency.getType() != DependencyType.FINISH_TO_FINISH) {
                        step.addDependency(new JobStepDependency(dependency.getDependencyJobStep(), dependency.getType()));
                    }
                }
            }
            if (step.isSerial()) {
                parallelRun.clear();
            } else {
                parallelRun.add(step);
            }
            m_stateMachineFactory.addStartDependencies(machine, step);
            parent.addDependency(new JobStepDependency(step, DependencyType.FINISH_TO_FINISH));
            m_stateMachineFactory.addCompletionDependency(machine, parent, step);
            wire(machine, (JobStepImpl) step);
            previous = step;
        }
    }

    /**
     * Stores the job made, with its state machine and steps.
     */
    public void store(@NotNull JobFactoryState state) {
        if (state.getStateMachine() != null) {
            m_stateMachineFactory.store(state.getStateMachine());
        }
        m_dao.store(state.getJob());
        for (JobStep step : state.getSteps()) {
            m_dao.store(step);
        }
    }

    /**
     * Names the job by its procedure's job name template, if it has one.
     */
    public void expandJobName(@NotNull Context<?> context, @NotNull Job job) {
        Procedure procedure = job.getProcedure();
        expandJobName(context, job, procedure == null ? null : procedure.getJobNameTemplate());
    }

    /**
     * Names the job by the template, expanded for the job; a name another job has gets the job's
     * id added. Without a template the job keeps its name.
     *
     * @throws EcException PropertyReferenceError when the template does not expand
     */
    public void expandJobName(@NotNull Context<?> context, @NotNull Job job, @Nullable String template) {
        if (StringUtil.isEmpty(template)) {
            return;
        }
        String name;
        try {
            name = m_stringExpander.expand(context, job, template);
        } catch (PropertyException e) {
            throw EcException.code(ErrorCodes.PropertyReferenceError).message("The job name template '%s' does not expand: %s",
                    template, e.getMessage()).build();
        }
        if (!StringUtil.isEmpty(name)) {
            Job other = find(null, name);
            ((JobImpl) job).setName(other == null || other.equals(job) ? name : name + "_" + job.getId());
        }
    }

    /**
     * @throws EcException the job type's duplicate-name code when another job has the name
     */
    public void rename(@NotNull Context<?> context, @NotNull Job job, @NotNull String newName) {
        m_entityLocator.checkNewName(context, job, newName);
        ((JobImpl) job).setName(newName);
    }

    public void addLogEntry(@NotNull Job job, @NotNull String message, @NotNull Severity severity,
                            @Nullable String userName) {
        m_logEntryFactory.addLogEntry(job, job, message, severity, userName, false);
    }

    /**
     * The runtime credentials by name, for the job's steps to read.
     */
    @NotNull
    public Map<String, EntityReference> createCredentialMap(@NotNull Collection<RuntimeCredential> credentials,
                                                            @Nullable Schedule schedule, @Nullable State workflowState) {
        Map<String, EntityReference> map = new LinkedHashMap<>();
        for (RuntimeCredential credential : credentials) {
            map.put(credential.getName(), EntityReference.to(credential));
        }
        return map;
    }

    /**
     * Stores the runtime credentials as the job's.
     */
    public void storeRuntimeCredentials(@NotNull Collection<RuntimeCredential> credentials, @NotNull Job job) {
        for (RuntimeCredential credential : credentials) {
            ((RuntimeCredentialImpl) credential).setJob(EntityReference.to(job));
            m_dao.store(credential);
        }
    }

    /**
     * Gives the job the access the schedule that launched it gives.
     */
    public void mergeScheduleAcl(@NotNull Schedule schedule, @NotNull Job job) {
        for (AclEntry entry : m_aclManager.getAcl(schedule).getAclEntries().values()) {
            m_aclManager.addPrivileges(job, entry.getPrincipal(), privileges(entry, true), privileges(entry, false));
        }
    }

    @NotNull
    private static Privileges privileges(@NotNull AccessPrivileges entry, boolean allowed) {
        Set<Privilege> privileges = EnumSet.noneOf(Privilege.class);
        for (Privilege privilege : Privilege.values()) {
            if (entry.getAccess(privilege) == (allowed ? Access.allow : Access.deny)) {
                privileges.add(privilege);
            }
        }
        return new Privileges(privileges);
    }

    /**
     * The launching user may do all with the job.
     */
    public void mergeUserAcl(@NotNull Context<?> context, @NotNull Job job) {
        String user = context.getUserName();
        job.setLaunchedByUser(user);
        if (user != null) {
            m_aclManager.addPrivileges(job, PrincipalType.user, user, Privileges.ALL, Privileges.NONE);
        }
    }

    /**
     * The credential the job runs as that is attached to the schedule or, else, to the procedure.
     */
    @NotNull
    public CredentialAndSource resolveAttachedCredential(@NotNull Job job, @NotNull Procedure procedure,
                                                         @Nullable Impersonatable schedule, @Nullable String userName) {
        for (Impersonatable source : new Impersonatable[] {schedule, procedure}) {
            if (source != null && source.getImpersonationCredential() != null) {
                return new CredentialAndSource(source.getImpersonationCredential(), source);
            }
        }
        return new CredentialAndSource(null, null);
    }

    /**
     * Makes the queue the job's state machine messages take, one at a time.
     */
    public void createJobQueue(@NotNull UUID jobId) {
        m_entityLockManager.getQueueLock(new EntityReference(Type.job, jobId));
    }

    /**
     * Gives the job the status at once, without its state machine.
     */
    public void submitJobEvent(@NotNull Context<?> context, @NotNull Job job, @NotNull JobStatus status) {
        m_jobStepFactory.setStatus(job.getRootStep(), status);
        if (status == JobStatus.completed) {
            ((JobImpl) job).setFinish(new Date());
            m_emailNotificationSender.stepEvent(context, job.getRootStep(), EventType.onCompletion);
        }
    }

    /**
     * @throws FormalParameterException ParameterMismatch for names the container does not declare,
     *                                  ParameterMissing for required parameters given no value
     *                                  and without a default
     */
    public void validateParameters(@NotNull FormalParameterContainer container, @NotNull String containerName,
                                   @Nullable Map<String, String> parameters) throws FormalParameterException {
        parameters = CollectionUtil.nullToEmpty(parameters);
        Collection<String> unknown = new TreeSet<>();
        for (String name : parameters.keySet()) {
            if (container.getFormalParameter(name) == null) {
                unknown.add(name);
            }
        }
        if (!unknown.isEmpty()) {
            throw new FormalParameterException(ErrorCodes.ParameterMismatch, unknown, containerName);
        }
        Collection<String> missing = new TreeSet<>();
        for (FormalParameter formal : container.getFormalParameters()) {
            if (formal.isRequired() && StringUtil.isEmpty(parameters.get(formal.getName()))
                    && StringUtil.isEmpty(formal.getDefaultValue())) {
                missing.add(formal.getName());
            }
        }
        if (!missing.isEmpty()) {
            throw new FormalParameterException(ErrorCodes.ParameterMissing, missing, containerName);
        }
    }

    /**
     * The procedure a step names, in the project given or else that of the step's procedure.
     *
     * @param required whether a missing procedure is an error
     * @throws EcException NoSuchProcedure for a missing procedure that is required
     */
    @NotNull
    public Wrapper<Procedure> resolveProcedureReference(@NotNull Context<?> context, @NotNull JobStep step,
                                                        @Nullable String projectName, @NotNull String procedureName,
                                                        boolean required) {
        Project project = step.getInvokingProject();
        String name = projectName != null ? projectName : project == null ? null : project.getName();
        Procedure procedure = name == null ? null : m_procedureFactory.findByName(name, procedureName);
        if (procedure == null && required) {
            throw EcException.code(ErrorCodes.NoSuchProcedure)
                    .message("Procedure '%s' does not exist in project '%s'", procedureName, name).build();
        }
        return new Wrapper<>(procedure);
    }

    /**
     * Gives the step the resource of its procedure, else of its parent step, else of its project,
     * when it names none.
     */
    public void resolveResourceName(@NotNull JobStep step) {
        JobStepImpl target = (JobStepImpl) step;
        if (StringUtil.isEmpty(target.getResourceName())) {
            Procedure procedure = step.getProcedure();
            String name = procedure == null ? null : procedure.getResourceName();
            if (StringUtil.isEmpty(name) && step.getParent() != null) {
                name = step.getParent().getResourceName();
            }
            target.setResourceName(StringUtil.isEmpty(name) ? step.getJob().getProject().getResourceName() : name);
        }
    }

    /**
     * Names the step's log after the step and its id.
     */
    public void setDefaultLogFileName(@NotNull JobStep step) {
        ((JobStepImpl) step).setLogFileName(step.getName().replaceAll("[^\\w.-]", "_") + "." + step.getId() + ".log");
    }

    /**
     * The job's tree of steps, with only what identifies them.
     */
    @NotNull
    public Job createStructureOnlyJob(@NotNull Job job) {
        return JobStructure.of(job);
    }

    /**
     * What a job shows besides itself: the directories its steps work in.
     */
    public interface WithWorkspaces {
        @Infoset(name = "workspace", unwrap = true)
        @NotNull
        List<ResolvedWorkspace> getWorkspaces();
    }

    /**
     * The job shown with its directory in each workspace its steps work in.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public Job createJobWithWorkspaces(@NotNull Job job) {
        List<ResolvedWorkspace> workspaces = new ArrayList<>();
        for (String name : (List<String>) m_dao.createQuery("select distinct s.workspaceName from JobStep s "
                + "where s.job = :job and s.workspaceName is not null").setParameter("job", job)
                .setComment("createJobWithWorkspaces").list()) {
            ResolvedWorkspace workspace = m_workspaceFactory.createResolvedWorkspace(name, job.getDirectoryName());
            if (workspace != null) {
                workspaces.add(workspace);
            }
        }
        return (Job) Proxy.newProxyInstance(Job.class.getClassLoader(), new Class<?>[] {Job.class, WithWorkspaces.class},
                new WorkspacesHandler(job, workspaces));
    }

    private static final class WorkspacesHandler implements InvocationHandler, TargetClassAware {
        @NotNull private final Job m_job;
        @NotNull private final List<ResolvedWorkspace> m_workspaces;

        WorkspacesHandler(@NotNull Job job, @NotNull List<ResolvedWorkspace> workspaces) {
            m_job = job;
            m_workspaces = workspaces;
        }

        @Nullable
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("getWorkspaces".equals(method.getName())) {
                return m_workspaces;
            }
            try {
                return method.invoke(m_job, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }

        @NotNull
        @Override
        public Class<?> getTargetClass() {
            return JobImpl.class;
        }
    }

    /**
     * The ids of the jobs that have not completed.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public Collection<UUID> findIncompleteJobs() {
        return m_dao.createQuery("select j.id from Job j where j.status <> :status")
                .setParameter("status", JobStatus.completed).setComment("findIncompleteJobs").list();
    }

    /**
     * Deletes the completed jobs marked for deletion; one marked while it runs goes once it has
     * completed, when its state machine no longer works on it.
     */
    public boolean deleteMarked() {
        List<?> jobs = m_dao.criteria(JobImpl.class).add(Restrictions.isNotNull("deleted"))
                .add(Restrictions.eq("status", JobStatus.completed)).list();
        for (Object job : jobs) {
            delete((Job) job);
        }
        return !jobs.isEmpty();
    }

    @Override
    public boolean processDeletedObjects(@NotNull Context<?> context) {
        return m_dao.inNewTransaction(this::deleteMarked);
    }

    @Override
    public int deleteAll() {
        return m_dao.inNewTransaction(() -> {
            List<?> jobs = m_dao.criteria(JobImpl.class).list();
            for (Object job : jobs) {
                delete((Job) job);
            }
            m_dao.flush();
            return jobs.size();
        });
    }

    /**
     * Ends the queues of the jobs that have completed or are gone, unless one is in use.
     *
     * @return whether there were any
     */
    public boolean deleteOrphanedJobQueues() {
        Collection<UUID> running = new TransactionTemplate(m_transactionManager).execute(status -> findIncompleteJobs());
        Collection<String> live = new HashSet<>();
        running.forEach(id -> live.add(new EntityReference(Type.job, id).getObjectId()));
        return m_entityLockManager.removeQueueLocks(Type.job.getName() + "-", name -> !live.contains(name));
    }

    /**
     * Aborts every job that has not completed, by force, and waits, each look in a transaction of
     * its own, until they all have or the time is up.
     */
    public void abortRunningJobs(@NotNull String reason, long timeout, @NotNull TimeUnit unit) throws InterruptedException {
        TransactionTemplate transaction = new TransactionTemplate(m_transactionManager);
        transaction.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        for (UUID jobId : transaction.execute(status -> findIncompleteJobs())) {
            m_contextFactory.createPrivilegedContext(m_abortJobOperation, ContextStack.getCurrentContext(), null)
                    .addArgument(ArgumentName.jobId, jobId)
                    .addArgument(ArgumentName.force, true)
                    .addArgument(ArgumentName.reason, reason)
                    .performAndThrow();
        }
        long deadline = System.currentTimeMillis() + unit.toMillis(timeout);
        while (!transaction.execute(status -> findIncompleteJobs()).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
    }

    /**
     * Deletes the job with its steps, state machine and the sessions of its run; the artifact
     * versions it published or retrieved forget it.
     */
    public void delete(@NotNull Job job) {
        m_artifactVersionFactory.forgetJob(job);
        m_dao.createQuery("update FlowTaskInfo set job = null where job = :job").setParameter("job", job).executeUpdate();
        List<JobStep> steps = new ArrayList<>();
        Deque<JobStep> next = new ArrayDeque<>(List.of(job.getRootStep()));
        while (!next.isEmpty()) {
            JobStep step = next.pop();
            steps.add(step);
            next.addAll(((JobStepImpl) step).getChildren());
        }
        steps.forEach(step -> m_resourceUsageFactory.releaseStepResource(step, true));
        ((JobImpl) job).setRootStep(null);
        List<UUID> ids = new ArrayList<>(List.of(job.getId()));
        for (int index = steps.size() - 1; index >= 0; index--) {
            ids.add(steps.get(index).getId());
            m_dao.delete(steps.get(index));
        }
        m_sessionManager.deleteEntitySessions(ids);
        m_dao.delete(job);
        if (job.getStateMachine() != null) {
            m_dao.delete(job.getStateMachine());
        }
    }
}
