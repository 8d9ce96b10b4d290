/*
 * Starts a run of a named pipeline by handing its flow to a chained flow-run operation and then
 * post-processing the FlowRuntime that comes back. perform loads the pipeline, gives gate-task
 * flow states an optional "evidence" parameter, validates the actual parameters, resolves the
 * starting flow state and chains m_runFlowOperation. It then renames the runtime from a settings
 * template expanded under a temporary project-principal session, and attaches the release when a
 * release id was given. validateArguments rejects a release that does not reference the pipeline.
 * getPrivilegeRequest asks for execute rights on the pipeline, on the stages that will run and on
 * their tasks. perform stores the caller's session as a context property and rollback restores it.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ActualParameterFactory;
import com.ralvibex.commander.dao.FlowFactory;
import com.ralvibex.commander.dao.FlowRuntimeFactory;
import com.ralvibex.commander.dao.FormalParameterFactory;
import com.ralvibex.commander.dao.JobFactory;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.commander.dao.StageFactory;
import com.ralvibex.commander.dao.TaskFactory;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.dao.StringExpander;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.Authentication;
import com.ralvibex.domain.CommanderSystemTypes;
import com.ralvibex.domain.Flow;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.domain.FlowState;
import com.ralvibex.domain.FormalParameter;
import com.ralvibex.domain.FormalParameterException;
import com.ralvibex.domain.Gate;
import com.ralvibex.domain.GateType;
import com.ralvibex.domain.JobPriority;
import com.ralvibex.domain.Pipeline;
import com.ralvibex.domain.ProtectedEntity;
import com.ralvibex.domain.Release;
import com.ralvibex.domain.Session;
import com.ralvibex.domain.Stage;
import com.ralvibex.domain.Task;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCode;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.license.LicenseRequirement;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.persistence.EntitySpecifierBuilder;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.setting.EcSettings;
import com.ralvibex.setting.Settings;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * run a pipeline with given actualParameeters and credentials.
 */
@Api(description = "Run the specified pipeline, return the flowRuntimeId.")
@LicenseRequirement(productName = "ElectricCommander", featureName = "Server", enforceDatabase = true)
@RestMapping(value = "/pipelines", resource = "flow", method = HttpMethod.POST)
public class RunPipelineOperation extends EntityCrudSupport<RunPipelineArguments, FlowRuntime>
        implements PrivilegeRequestProvider<OperationContext<RunPipelineArguments, FlowRuntime>> {

    /**
     * Used only to record a PropertyException at info level before getPipelineFlowRuntimeName
     * rethrows it.
     */
    private static final Log log = LogFactory.getLog(RunPipelineOperation.class);

    /**
     * Wraps creation of the project principal authentication in withoutFlushing while the runtime
     * name is computed.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Lazywired
    private Dao m_dao;
    @SuppressWarnings("UnusedDeclaration")
    @Lazywired
    private FlowFactory m_flowFactory;
    /**
     * Looks up existing flow runtimes by project and name, so that a generated pipeline runtime
     * name that is already taken is rejected.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Lazywired
    private FlowRuntimeFactory m_flowRuntimeFactory;
    /**
     * Checks the actual parameters against the pipeline before any flow is started; perform
     * converts its FormalParameterException.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Lazywired
    private JobFactory m_jobFactory;
    /**
     * The operation perform chains into. It receives the project name, flow name, starting state
     * name, actual parameters and credentials, and its result is the FlowRuntime this operation
     * returns.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Lazywired
    private Operation<?, FlowRuntime> m_runFlowOperation;
    /**
     * Supplies the project principal authentication for the pipeline's project, which backs the
     * session under which the runtime name template is expanded.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Lazywired
    private ProjectFactory m_projectFactory;
    /**
     * Builds the entity session for the pipeline from that single authentication.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Lazywired
    private SessionManager m_sessionManager;
    /**
     * Source of EcSettings.pipelineNameTemplate, the template used to name pipeline runtimes.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Lazywired
    private Settings m_settings;
    @SuppressWarnings("UnusedDeclaration")
    @Lazywired
    private StageFactory m_stageFactory;
    /**
     * Expands the name template against the pipeline in whatever session the context currently
     * holds.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Lazywired
    private StringExpander m_stringExpander;
    /**
     * Finds the priority system object whose execute privilege is required for above-normal job
     * priorities.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;
    @SuppressWarnings("UnusedDeclaration")
    @Lazywired
    private TaskFactory m_taskFactory;

    /**
     * Creates the "evidence" formal parameter on gate-task flow states that lack it.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    @Lazywired
    protected FormalParameterFactory m_formalParameterFactory;

    @SuppressWarnings({"UnusedDeclaration"})
    @Lazywired
    protected ActualParameterFactory m_actualParameterFactory;

    public RunPipelineOperation() {
        super(RunPipelineArguments.class);
        setMode(CrudMode.READ);
    }

    /**
     * Runs in a fixed order: parameter preparation and validation finish before the flow is
     * started. The runtime is renamed and linked to a release only after the chained flow
     * operation has produced a FlowRuntime.
     */
    @Override
    public void perform(@NotNull final OperationContext context) throws InterruptedException {
        super.perform(context);
        // Saves the caller's session as a context property so that rollback can put it back;
        // getPipelineFlowRuntimeName swaps the context session while it expands the name template.
        context.setProperty(ArgumentName.session, context.getSession());
        RunPipelineArguments args = (RunPipelineArguments) context.getArguments();
        Pipeline pipeline = loadPipeline(context);
        // Runs before validation and before the flow starts, so the flow states of pre-gate and
        // post-gate tasks already carry the optional "evidence" parameter when the run begins.
        createMissingFormalParameterOnFlowStates(pipeline);

        try {
            // A null parameter map is passed as an empty map, so validation still runs when the
            // caller supplied no actual parameters.
            m_jobFactory.validateParameters(pipeline, pipeline.getName(), CollectionUtil.nullToEmpty(args.getActualParameters()));
        } catch (FormalParameterException e) {
            // Rethrows the validation failure as an EcException with the same error code and
            // message, keeping the original exception as the cause.
            throw EcException.code(e.getErrorCode())
                    .cause(e)
                    .message(e.getMessage())
                    .build();
        }

        Flow flow = pipeline.getFlow();
        FlowState flowState = getStartingFlowState(args, pipeline);
        // A null starting state is passed on when no flow state could be resolved, for example
        // when no stage was named and the pipeline's flow has no flow states.
        String flowStateName = flowState != null ? flowState.getName() : null;
        // The chained call runs the pipeline's own flow by name within the requested project; the
        // starting state it receives is a flow state name, not a stage name.
        Outcome<FlowRuntime> outcome =
                context.chain(m_contextFactory, m_runFlowOperation)
                        .addArgument(ArgumentName.projectName, args.getProjectName())
                        .addArgument(ArgumentName.flowName, flow.getName())
                        .addArgument(ArgumentName.startingState, flowStateName)
                        .addArgument(ArgumentName.actualParameter, args.getActualParameters())
                        .addArgument(ArgumentName.credential, args.getCredentials())
                        .performAndThrow();
        FlowRuntime flowRuntime = outcome.getResult();
        // Renaming applies only when the flow is owned by a pipeline and the chained operation
        // produced a runtime.
        if (flow.getPipeline() != null && flowRuntime != null) {
            String pipelineFlowRuntimeName = getPipelineFlowRuntimeName(context, pipeline);
            // The generated name must be unused within the project. If a runtime with that name
            // already exists, the run fails with DuplicateFlowRuntimeName before the new runtime
            // is renamed.
            if (m_flowRuntimeFactory.findByName(args.getProjectName(), pipelineFlowRuntimeName) != null) {
                throw EcException.code(ErrorCodes.DuplicateFlowRuntimeName)
                        .message("Duplicate flowRuntime name: %s", pipelineFlowRuntimeName)
                        .build();
            }
            flowRuntime.setName(pipelineFlowRuntimeName);
        }

        // When a release id was given, the runtime records both the release entity and its name;
        // validateArguments has already checked that this release references the pipeline.
        if (args.getReleaseId() != null && flowRuntime != null) {
            Release release = loadRelease(context, args.getReleaseId());
            flowRuntime.setRelease(release);
            flowRuntime.setReleaseName(release.getName());
        }

        // The result is the FlowRuntime, rendered with the Details infoset view.
        context.setOutcome(new SuccessWithResult<>(flowRuntime, InfosetViews.Details.class));
    }

    /**
     * After the superclass rollback, removes the session saved by perform and reinstates it on the
     * context; if perform never stored one, the context session is left as it is.
     */
    @Override
    public void rollback(@NotNull OperationContext context, boolean retry) throws InterruptedException {
        super.rollback(context, retry);
        Session savedSession = (Session) context.removeProperty(ArgumentName.session);
        if (savedSession != null) {
            context.setSession(savedSession);
        }
    }

    /**
     * Adds a release check to the superclass validation. When a release id is given, the release's
     * pipeline must be the very same Pipeline instance loaded from the project and pipeline names,
     * compared with != rather than equals; otherwise InvalidPipeline is thrown. Without a release
     * id nothing extra is checked.
     */
    @Override
    public void validateArguments(@NotNull final OperationContext context) throws InterruptedException {
        super.validateArguments(context);
        RunPipelineArguments args = (RunPipelineArguments) context.getArguments();
        UUID releaseId = args.getReleaseId();
        if (releaseId != null) {
            Release release = loadRelease(context, releaseId);
            Pipeline pipeline = loadPipeline(context);
            if (release.getPipeline() != pipeline) {
                throw EcException.code(ErrorCodes.InvalidPipeline)
                        .message("Release '%s' doesnt contain the specified pipeline '%s'",
                                release.getName(), pipeline.getName())
                        .build();
            }
        }
    }

    @NotNull
    Release loadRelease(@NotNull Context<?> context, @NotNull UUID releaseId) throws InterruptedException {
        EntitySpecifier entitySpecifier = EntitySpecifierBuilder.ofType(Type.release).locator(ArgumentName.releaseId)
                .value(releaseId).build();
        Release release = m_entityLocator.loadRequired(context, entitySpecifier);
        return release;
    }

    /**
     * Gives each non-null task's flow state an optional formal parameter "evidence" of type
     * "entry". Flow states that already have one are skipped, so repeated runs add no duplicates.
     * A null or empty map, a null task or a task without a flow state adds nothing.
     */
    private void createFormalParameter(Map<String, Task> gateTasks) throws InterruptedException {
        if (!CollectionUtil.isEmpty(gateTasks)) {
            for (Map.Entry<String, Task> taskEntry : gateTasks.entrySet()) {
                if (taskEntry.getValue() != null) {
                    FlowState flowState = taskEntry.getValue().getFlowState();
                    if (flowState != null && flowState.getFormalParameter("evidence") == null) {
                        FormalParameter evidenceParameter = m_formalParameterFactory.create(flowState , "evidence");
                        evidenceParameter.setRequired(false);
                        evidenceParameter.setType("entry");
                    }
                }
            }
        }
    }

    /**
     * Adds the optional "evidence" formal parameter to the flow states of all pre-gate and
     * post-gate tasks of the pipeline's stages that don't have it yet.
     */
    private void createMissingFormalParameterOnFlowStates(@NotNull Pipeline pipeline) throws InterruptedException {
        // Null stages and absent gates are skipped, and createFormalParameter handles each gate's
        // task map.
        Map<String, Stage> stages = pipeline.getStages();
        if (!CollectionUtil.isEmpty(stages)) {
            for (Map.Entry<String, Stage> entry : stages.entrySet()) {
                if (entry.getValue() != null) {
                    Gate preGate = entry.getValue().getGate(GateType.PRE);
                    // fetch tasks from pre-gated and add formal param "evidence"
                    if (preGate != null) {
                        createFormalParameter(preGate.getTasks());
                    }

                    Gate postGate = entry.getValue().getGate(GateType.POST);
                    // fetch tasks from post-gated and add formal param "evidence"
                    if (postGate != null) {
                        createFormalParameter(postGate.getTasks());
                    }
                }
            }
        }
    }

    /**
     * Resolves the pipeline from the project name and pipeline name in the arguments through
     * loadRequired; validateArguments, perform and getPrivilegeRequest each call it separately.
     */
    private Pipeline loadPipeline(
            OperationContext<RunPipelineArguments, FlowRuntime> context) throws InterruptedException {
        RunPipelineArguments args = context.getArguments();
        return m_entityLocator.loadRequired(context,
                Type.pipeline.specifier(
                        Type.project.specifier(args.getProjectName()),
                        args.getPipelineName()));
    }

    /**
     * Builds the runtime name by expanding the pipelineNameTemplate setting against the pipeline
     * while the context session is built from the project principal of the pipeline's project. A
     * PropertyException becomes an EcException with the same error code and an "Invalid property
     * path" message. The finally block restores the user's session whether the expansion succeeds
     * or fails.
     */
    private String getPipelineFlowRuntimeName(@NotNull OperationContext<RunPipelineArguments, FlowRuntime> context, @NotNull Pipeline pipeline) throws InterruptedException {
        Session userSession = context.getSession();
        String flowRuntimeName;
        try {
            List<Authentication> authentications = Collections.singletonList(
                    m_dao.withoutFlushing(() -> m_projectFactory.createProjectPrincipalAuthentication(pipeline.getProject())));
            Session projectPrincipalSession =
                    m_sessionManager.createEntitySession(authentications, pipeline);
            context.setSession(projectPrincipalSession);
            String pipelineNameTemplate = m_settings.get(EcSettings.pipelineNameTemplate);
            flowRuntimeName = m_stringExpander.expand(context, pipeline, pipelineNameTemplate);
        } catch (PropertyException e) {
            ErrorCode errorCode = e.getErrorCode();
            String message = e.getMessage();
            log.info("PropertyException: %s, %s", errorCode, message);
            throw EcException.code(errorCode)
                    .cause(e)
                    .message("Invalid property path: %s", message)
                    .build();
        } finally {
            context.setSession(userSession);
        }
        return flowRuntimeName;
    }

    /**
     * Collects execute privilege on the pipeline, on each stage from the starting stage onward and
     * on every task of those stages, gate tasks included. It also adds execute on the priority
     * system object when the requested priority is above normal.
     */
    @NotNull
    public PrivilegeRequest getPrivilegeRequest(
            @NotNull OperationContext<RunPipelineArguments, FlowRuntime> context) throws InterruptedException {
        RunPipelineArguments args = context.getArguments();
        Pipeline pipeline = loadPipeline(context);
        PrivilegeRequest request = PrivilegeRequest.empty();
        Collection<ProtectedEntity> protectedEntities = new ArrayList<>();
        protectedEntities.add(pipeline);
        String startingStageName = context.getArguments().getStartingStage();
        Stage startingStage = null;

        // A starting stage name that matches no stage leaves startingStage null, and then every
        // stage is included.
        if (startingStageName != null) {
            startingStage = pipeline.getStage(startingStageName);
        }

        for (Stage stage : CollectionUtil.nullToEmpty(pipeline.getStages()).values()) {
            // A stage is included unless its index is lower than the starting stage's. With a
            // starting stage at index 2, stages at 0 and 1 are skipped while stages at 2 and 3 are
            // included.
            if (startingStage == null || !(startingStage.getIndex() > stage.getIndex())) {
                protectedEntities.add(stage);
                Collection<ProtectedEntity> tasks = getAllTasks(stage);
                protectedEntities.addAll(tasks);
            }
        }
        request = request.add(PrivilegeRequest.multi(Privilege.execute, protectedEntities));

        JobPriority priority = args.getPriority();
        // Priorities at or below normal need no extra privilege, and a null priority adds nothing
        // either.
        if (priority != null && priority.getNumericValue() > JobPriority.normal.getNumericValue()) {
            request = request.add(
                    PrivilegeRequest.singleton(
                            m_systemObjectFactory.findByType(CommanderSystemTypes.priority),
                            Privilege.execute));
        }
        return request;
    }

    /**
     * Returns a stage's own tasks followed by the tasks of each of its gates. Null task or gate
     * maps count as empty, so a stage with neither yields an empty list.
     */
    private static Collection<ProtectedEntity> getAllTasks(@NotNull Stage stage) {
        Stream<Task> stageTasks = CollectionUtil.nullToEmpty(stage.getTasks()).values().stream();
        Collection<Gate> gates = CollectionUtil.nullToEmpty(stage.getGates()).values();
        Stream<Task> gateTasks = gates.stream().flatMap(gate -> CollectionUtil.nullToEmpty(gate.getTasks()).values().stream());
        return Stream.concat(stageTasks, gateTasks).collect(Collectors.toList());
    }

    /**
     * With a blank starting stage, the first flow state of the pipeline's flow is used, or null if
     * the flow has none. Otherwise the named stage must exist or NoSuchStage is thrown. Its
     * pre-gate's flow state is chosen when the pre-gate has a flow, else the stage's own flow
     * state when the stage has a flow, else null.
     */
    @Nullable
    private static FlowState getStartingFlowState(RunPipelineArguments args, Pipeline pipeline)
            throws InterruptedException {
        FlowState flowState = null;
        if (StringUtils.isBlank(args.getStartingStage())) {
            // use the first flowStates
            if (!CollectionUtil.isEmpty(pipeline.getFlow().getFlowStates())) {
                flowState = pipeline.getFlow().getFlowStates().get(0);
            }
        } else {
            Stage startingStage = pipeline.getStage(args.getStartingStage());
            if (startingStage == null) {
                throw EcException.code(ErrorCodes.NoSuchStage)
                        .message("No such starting stage '%s'", args.getStartingStage())
                        .build();
            }
            Gate preGate = startingStage.getGate(GateType.PRE);
            if (preGate != null && preGate.getFlow() != null) {
                flowState = pipeline.getFlow().getFlowState(preGate.getFlowStateName());
            } else if (startingStage.getFlow() != null) {
                flowState = pipeline.getFlow().getFlowState(startingStage.getFlowStateName());
            }
        }
        return flowState;
    }
}
