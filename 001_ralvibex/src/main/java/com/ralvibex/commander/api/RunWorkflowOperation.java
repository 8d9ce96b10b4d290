/*
 * Runs a workflow definition as a new workflow: it resolves the definition, stores a workflow with
 * its credentials and parameters, and hands the actual start to a chained start operation.
 * validateArguments must run before perform and getPrivilegeRequest, because it records in the
 * context the workflow source (state, schedule or arguments) that perform and
 * findWorkflowDefinition read back and assert is present. The definition comes from the arguments,
 * from the arguments named alongside a schedule, or from a parent state's subproject and
 * subworkflowDefinition when the run is a sub-workflow. createWorkflow builds the session
 * authentications, picks and activates the starting state, resolves parameters and expands the
 * name, then submits the start under a new entity session. getPrivilegeRequest repeats the
 * definition and starting-state lookup to ask for execute rights, and rollback restores the
 * session that perform saved.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.AclManager;
import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.WorkflowFailureCallback;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.commander.dao.WorkflowFactory;
import com.ralvibex.context.Context;
import com.ralvibex.dao.AuthenticationFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.GroupFactory;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.dao.StringExpander;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.Authentication;
import com.ralvibex.domain.CommanderSystemTypes;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.FlowRuntimeState;
import com.ralvibex.domain.JobPriority;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.RuntimeCredential;
import com.ralvibex.domain.Schedule;
import com.ralvibex.domain.Session;
import com.ralvibex.domain.State;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.domain.StateDefinitionContainer;
import com.ralvibex.domain.StateDefinitionOrInstance;
import com.ralvibex.domain.Workflow;
import com.ralvibex.domain.WorkflowAction;
import com.ralvibex.domain.WorkflowDefinition;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCode;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.license.LicenseRequirement;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.MessageSubmitter;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.persistence.EntitySpecifierBuilder;
import com.ralvibex.property.PropertyUtil;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.setting.EcSettings;
import com.ralvibex.setting.Settings;
import com.ralvibex.timer.Timer;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.FailureDueToException;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Nameable;
import com.ralvibex.util.ObjectUtil;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.PredicateUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.ralvibex.domain.Severity.INFO;
import static com.ralvibex.errors.ErrorCodes.DuplicateWorkflowName;
import static com.ralvibex.errors.ErrorCodes.InvalidArgument;
import static com.ralvibex.errors.ErrorCodes.InvalidStateDefinitionName;
import static com.ralvibex.errors.ErrorCodes.InvalidWorkflowName;
import static com.ralvibex.errors.ErrorCodes.NoStateDefinitions;
import static com.ralvibex.errors.ErrorCodes.NoSuchStateDefinition;
import static com.ralvibex.errors.ErrorCodes.NonStartableState;
import static com.ralvibex.errors.ErrorCodes.PropertyReferenceError;

/**
 * Served as a POST on the workflows resource; callers get the created workflow in the details
 * view, or an empty result when a sub-workflow or callback failure is absorbed.
 */
@Api(description = "Run the specified workflow definition, return the workflow name.")
@LicenseRequirement(productName = "ElectricCommander", featureName = "Server", enforceDatabase = true)
@RestMapping(value = "/workflows", method = HttpMethod.POST, resource = "workflow")
public class RunWorkflowOperation extends EntityCrudSupport
        implements PrivilegeRequestProvider<OperationContext<RunWorkflowArguments, Workflow>> {
    private static final Log log = LogFactory.getLog(RunWorkflowOperation.class);

    @Lazywired
    private AclManager m_aclManager;

    @Lazywired
    private AuthenticationFactory m_authenticationFactory;

    @Lazywired
    private Dao m_dao;

    @Lazywired
    private GroupFactory m_groupFactory;

    @Lazywired
    private MessageSubmitter m_messageSubmitter;

    /**
     * The operation chained by createWorkflow to start the stored workflow; it is only reached
     * through context.chain, so its argument and result types are left open here.
     */
    @Lazywired
    private Operation<?, ?> m_startWorkflowOperation;

    @Lazywired
    private ProjectFactory m_projectFactory;

    @Lazywired
    private SessionManager m_sessionManager;

    @Lazywired
    private Settings m_settings;

    @Lazywired
    private StringExpander m_stringExpander;

    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;

    @Lazywired
    private WorkflowFactory m_workflowFactory;

    /**
     * Registers RunWorkflowArguments as the argument type and runs in UPDATE mode, since a run
     * writes a new workflow and its related records.
     */
    public RunWorkflowOperation() {
        super(RunWorkflowArguments.class);
        setMode(CrudMode.UPDATE);
    }

    // operation interface

    @Override
    public void perform(@NotNull OperationContext context) throws InterruptedException {
        // The base class runs first; the session backup below is only taken once it returns, so a
        // failure inside it leaves nothing for rollback to restore.
        super.perform(context);

        // make a (limited time) backup of the session. We'll need it during the rollback
        context.setProperty(ArgumentName.session, context.getSession());

        // stateName decides the kind of run: when set, this is a sub-workflow started for a state
        // of an existing workflow; otherwise it is a top-level run.
        RunWorkflowArguments runWorkflowArguments = (RunWorkflowArguments) context.getArguments();
        final String stateName = runWorkflowArguments.getStateName();
        String projectName = runWorkflowArguments.getProjectName();
        String scheduleName = runWorkflowArguments.getScheduleName();

        State state = null;
        Workflow workflow;
        try {
            // The workflow name comes from the schedule named in the arguments if one was given,
            // otherwise from the arguments themselves.
            String workflowName;
            // validateArguments stored this value, so perform relies on running after it; a
            // missing source trips the assertion when assertions are enabled.
            WorkflowSource source = (WorkflowSource) context.getProperty(ArgumentName.workflowSource);
            assert source != null;
            // For a state-driven run, the workflow project name and workflow name identify the
            // parent workflow that owns the state, not the workflow being created.
            String workflowProjectName = runWorkflowArguments.getWorkflowProjectName();
            switch (source) {
                case state:
                    workflowName = runWorkflowArguments.getWorkflowName();
                    break;
                case schedule:
                    // The schedule is looked up inside the project named in the arguments, and
                    // loadRequired fails the run with an EcException if it does not exist.
                    Schedule schedule = (Schedule) m_entityLocator.loadRequired(context,
                            Type.schedule.specifier(Type.project.specifier(projectName), scheduleName));
                    workflowName = schedule.getWorkflowName();
                    break;
                case arguments:
                    workflowName = runWorkflowArguments.getWorkflowName();
                    break;
                default:
                    throw new IllegalStateException("Unknown source: " + source);
            }

            // Only sub-workflow runs load a parent state; it is found by project, workflow and
            // state name and gets a log entry before the definition is resolved, so later failures
            // can be reported against it.
            if (stateName != null) {
                state = (State) m_entityLocator.loadRequired(context,
                        Type.state.specifier(Type.workflow.specifier(
                            Type.project.specifier(workflowProjectName), workflowName), stateName));
                m_workflowFactory.logForState(
                        context, String.format("Invoking the sub-workflow for state '%s'", state.getName()), state, INFO);
            }

            // Find the target workflow definition
            WorkflowDefinition workflowDefinition = findWorkflowDefinition(context, state);
            // The project comes from the resolved definition, so for a sub-workflow it is the
            // state's subproject rather than any project named in the arguments.
            Project project = workflowDefinition.getProject();

            // Cannot start a workflow in a project that is being deleted
            if (project.isMarkedForDelete()) {
                // The error points at the projectName argument even when the project was reached
                // through a state's subproject.
                throw EcException.code(InvalidArgument).location(
                        context.getArgumentSource(ArgumentName.projectName))
                        .message("Cannot run a workflow in '%s' because the project is being deleted", project.getName()).build();
            }

            // A null credential list becomes an empty one, so createWorkflow can iterate and store
            // credentials without null checks.
            workflow = createWorkflow(context, runWorkflowArguments, state, workflowDefinition, CollectionUtil.nullToEmpty(runWorkflowArguments.getCredentials()));
        }
        catch (EcException ex) {
            // If there is a callback invoke it.
            if (runWorkflowArguments.getWorkflowFailureCallback() != null) {
                // A caller-supplied callback takes priority over the sub-workflow handling below;
                // the failure outcome is set first so the callback sees it when it runs.
                WorkflowFailureCallback callback = runWorkflowArguments.getWorkflowFailureCallback();
                context.setOutcome(new FailureDueToException(ex));
                callback.onFailure(context, ex);
            } else if (stateName != null) {
                // clean out any in-memory domain objects/cached state
                m_dao.clear();
                // After the in-memory objects are discarded, the ACL manager is told a rollback
                // happened so it can drop any privilege state tied to them.
                m_aclManager.afterRollback();

                if (state != null) {
                    // The state loaded earlier belongs to the cleared session, so it is fetched
                    // again by reference before being marked failed.
                    state = (State) m_dao.findEntityByReference(new EntityReference(state));
                    assert state != null;
                    // The parent state is marked failed with the start error, then its workflow is
                    // checked for auto-completion, because that failure may leave the parent with
                    // nothing more to run.
                    m_workflowFactory.handleStateFailure(context,
                            state, String.format("Failed to start the sub-workflow for state '%s': %s", state.getName(), ex.getMessage()));
                    m_workflowFactory.checkForAutoCompletion(context, state.getWorkflow());
                }

            } else {
                // Neither a callback nor a parent state can absorb the error, so it propagates to
                // the caller.
                throw ex;
            }
            // Both absorbing branches end here: the operation reports success with no workflow,
            // replacing any failure outcome set for the callback.
            context.setOutcome(new SuccessWithResult(null));
            return;
        }

        // The created workflow is returned with the details view, which decides which of its
        // fields are rendered.
        context.setOutcome(new SuccessWithResult(workflow, InfosetViews.Details.class));
    }

    @Override
    public void rollback(@NotNull OperationContext context, boolean retry) throws InterruptedException {
        // The base rollback runs first; afterwards the session saved by perform is put back into
        // the context.
        super.rollback(context, retry);

        // restore the session saved in perform, if any
        Session sessionBackup = (Session) context.removeProperty(ArgumentName.session);
        // The backup is null when perform never got as far as saving it, and in that case the
        // current session is left as it is.
        if (sessionBackup != null) {
            context.setSession(sessionBackup);
        }
    }

    @Override
    public void validateArguments(@NotNull OperationContext context) throws InterruptedException {
        // Records the workflow source for later steps and checks that the definition can be
        // started; state-driven runs skip both these checks and the base class validation.
        RunWorkflowArguments arguments = (RunWorkflowArguments) context.getArguments();

        // nothing more to check if we're responding to a state action; the state's subworkflow settings are
        // evaluated later.
        if (arguments.getStateName() != null) {
            // State-driven runs return before super.validateArguments, so their subworkflow
            // settings are checked only when perform expands them.
            context.setProperty(ArgumentName.workflowSource, WorkflowSource.state);
            return;
        }

        super.validateArguments(context);

        // the workflow source depends on whether a schedule is provided
        String scheduleName = arguments.getScheduleName();
        // A null or empty schedule name counts as no schedule, so the definition is taken from the
        // arguments.
        if (StringUtil.isEmpty(scheduleName)) {
            context.setProperty(ArgumentName.workflowSource, WorkflowSource.arguments);
        } else {
            context.setProperty(ArgumentName.workflowSource, WorkflowSource.schedule);
        }

        // the workflow definition needs at least one startable state definition
        WorkflowDefinition workflowDefinition = findWorkflowDefinition(context, null);
        // invokerPredicate calls isStartable on each state definition by reflection; exists is
        // false for an empty or null list, so a definition with no state definitions also fails
        // here.
        if (!CollectionUtils.exists(workflowDefinition.getStateDefinitions(),
                PredicateUtils.invokerPredicate("isStartable"))) {
            throw EcException.code(NoStateDefinitions)
                    .location(context.getArgumentSource(ArgumentName.workflowDefinitionName))
                    .message("workflow definition '%s' has no startable state definitions", workflowDefinition.getName())
                    .build();
        }

        // An explicit starting state is optional; when given, it must name an existing state
        // definition and that definition must be startable, each with its own error code.
        String startingStateName = arguments.getStartingState();
        if (startingStateName != null) {
            StateDefinition startingStateDef = workflowDefinition.getStateDefinition(startingStateName);
            if (startingStateDef == null) {
                throw EcException.code(NoSuchStateDefinition)
                        .location(context.getArgumentSource(ArgumentName.stateDefinitionName))
                        .message("state definition '%s' does not exist in workflow definition '%s'",
                                startingStateName, workflowDefinition.getName())
                        .build();
            }
            if (!startingStateDef.isStartable()) {
                throw EcException.code(NonStartableState)
                        .location(context.getArgumentSource(ArgumentName.stateDefinitionName))
                        .message("state definition '%s' is not startable", startingStateName).build();
            }
        }
    }

    /**
     * Creates a new workflow and stores it before invoking its starting state.
     */
    @NotNull
    Workflow createWorkflow(@NotNull OperationContext<RunWorkflowArguments, ?> context,
                            @NotNull RunWorkflowArguments arguments,
                            @Nullable State state,
                            @NotNull WorkflowDefinition workflowDefinition,
                            @NotNull Collection<RuntimeCredential> credentials)
            throws InterruptedException {
        // The timer's elapsed time is logged in the finally block, so slow or failing creations
        // are both recorded.
        Timer timer = new Timer("RunWorkflow.createWorkflow");
        try {
            // The list is filled from inside the lambda below; it is final because a lambda can
            // only capture effectively final locals.
            final List<Authentication> authenticationList = new ArrayList<>();

            // Create the user and project principal authentications for the workflow session, with auto-flush off
            final String username = context.getUserName();

            // The lambda's null return value is discarded; the call exists only to run the two
            // lookups with flushing suppressed.
            m_dao.withoutFlushing(() -> {
                // The user's authentication, built with the groups of the local user, is added
                // first and the definition's project principal second; createEntitySession later
                // receives them in that order.
                authenticationList.add(
                        m_authenticationFactory.create(username, m_groupFactory.findGroupsForLocalUser(username), true));
                authenticationList.add(m_projectFactory.createProjectPrincipalAuthentication(workflowDefinition.getProject()));

                return null;
            });

            // Save off provided credentials
            credentials.forEach(m_dao::assignKey);

            // Find the starting state name. This throws an EcException if the state's substartingState
            // can't be expanded or isn't startable.
            String startingStateName =
                    findStartingStateName(context, arguments, state, workflowDefinition);

            // The parent state is passed through, so a sub-workflow is created with its parent
            // state and a top-level run with null.
            Workflow newWorkflow = m_workflowFactory.create(context, workflowDefinition, state, credentials);

            // A priority in the arguments overrides whatever the factory set; without one the
            // workflow keeps that value.
            if (arguments.getPriority() != null) {
                newWorkflow.setJobPriority(arguments.getPriority());
            }

            // The workflow is stored before its runtime credentials, which are stored against it,
            // and before its starting state is looked up.
            m_workflowFactory.store(newWorkflow);
            m_workflowFactory.storeRuntimeCredentials(credentials, newWorkflow);

            // findStartingStateName falls back to the first startable definition, and
            // validateArguments ensured one exists for top-level runs, so a null here means that
            // guarantee was broken.
            assert startingStateName != null;
            State startingState = newWorkflow.getState(startingStateName);
            // A name from a state's substartingState is only checked for startability when it
            // matches a definition, so an unknown name reaches this point and fails as an invalid
            // target state.
            if (startingState == null) {
                throw EcException.code(InvalidStateDefinitionName)
                        .location(context.getArgumentSource(ArgumentName.targetState))
                        .message("The target state definition '%s' does not exist", startingStateName)
                        .build();
            }
            // The starting state is recorded before the name is expanded, because
            // expandWorkflowName uses it as the expansion context.
            newWorkflow.setStartingState(startingState);

            // Queue the workflow's starting state
            m_workflowFactory.makeActiveState(context, startingState, null, true);

            // Only top-level runs record the launching user; a sub-workflow's origin is its parent
            // state.
            if (state == null) {
                newWorkflow.setLaunchedByUser(username);
            }

            UUID flowRuntimeStateId = arguments.getFlowRuntimeStateId();
            FlowRuntimeState flowRuntimeState = null;
            if (flowRuntimeStateId != null) {
                flowRuntimeState = getFlowRuntimeState(context, flowRuntimeStateId);
            }

            // Chooses where parameter values are expanded: the flow runtime state if one was
            // given, else the parent state, else the definition; for a top-level run with no
            // flowRuntimeStateId this is the definition.
            Entity stringExpanderContext = (Entity) ObjectUtil.firstNonNull(flowRuntimeState, state, workflowDefinition);

            // Save parameters.
            m_workflowFactory.resolveParameters(
                    context, startingState, stringExpanderContext, findActualParameters(arguments, state));

            // Initial parameters are saved only after resolveParameters has filled in the starting
            // state's values.
            m_workflowFactory.saveInitialParameters(newWorkflow);

            try {
                // Name expansion runs after the workflow is stored and has a starting state, so
                // property references in the template can resolve against that state.
                expandWorkflowName(context, m_workflowFactory, newWorkflow);
            } catch (PropertyException ex) {
                // A failed property reference is rethrown as an EcException that keeps the
                // original error code and puts the path problem in the message.
                ErrorCode errorCode = ex.getErrorCode();
                String message = ex.getMessage();
                log.info("PropertyException: %s, %s", errorCode, message);

                throw EcException.code(errorCode)
                        .cause(ex)
                        .message("Invalid property path: %s", message)
                        .build();
            } catch (InvalidWorkflowNameException ex) {
                // The detailed reason is only logged; the caller gets a generic message with the
                // specific code, either an invalid or a duplicate name.
                log.info(ex.getMessage());

                throw EcException.code(ex.getErrorCode())
                        .cause(ex)
                        .message("Invalid workflow name")
                        .build();
            }

            m_workflowFactory.logForWorkflow(context,
                    String.format("Created workflow '%s'", newWorkflow.getName()), newWorkflow, INFO);

            // Create a session for the new workflow
            Session workflowSession = m_sessionManager.createEntitySession(authenticationList, newWorkflow);

            // The current action comes from a context property, and only its id is passed on; the
            // argument's own current action is forwarded separately.
            WorkflowAction currentAction = context.getProperty(ArgumentName.currentAction);

            // Start the workflow
            OperationContext<?, ?> startContext = context.chain(m_contextFactory, m_startWorkflowOperation)
                    .setSession(workflowSession)
                    .addArgument(ArgumentName.startingStateId, startingState.getId())
                    .addArgument(ArgumentName.stateId, state == null ? null : state.getId())
                    .addArgument(ArgumentName.currentAction, arguments.getCurrentAction())
                    .addArgument(ArgumentName.currentActionProperty, currentAction == null ? null : currentAction.getId());

            // The start operation is submitted as a message tied to a reference to the new
            // workflow, so the start happens outside this call rather than inline.
            startContext.submitTo(m_messageSubmitter, startContext, true, EntityReference.to(newWorkflow));

            return newWorkflow;
        } finally {
            timer.logElapsed(log);
        }
    }

    /**
     * Determine the workflow name from the name template and set it on the workflow.
     */
    void expandWorkflowName(
            @NotNull Context<?> context,
            @NotNull WorkflowFactory workflowFactory,
            @NotNull Workflow workflow
    ) throws InvalidWorkflowNameException, PropertyException, InterruptedException {
        // Name resolution: the definition's template, else the server setting, else the setting's
        // built-in default, each expanded against the starting state.
        Timer timer = new Timer("RunWorkflow.expandWorkflowName");
        try {
            WorkflowDefinition wfDefinition = workflow.getWorkflowDefinition();

            assert wfDefinition != null;
            String workflowNameExpr = wfDefinition.getWorkflowNameTemplate();

            // An empty definition template falls through to the server setting, and an empty
            // setting to its default, so expansion always has a template to work on.
            if (StringUtil.isEmpty(workflowNameExpr)) {
                workflowNameExpr = m_settings.get(EcSettings.workflowNameTemplate);
            }
            if (StringUtil.isEmpty(workflowNameExpr)) {
                workflowNameExpr = EcSettings.workflowNameTemplate.getDefault();
            }

            // Expand property references in the template
            context.setProperty(ArgumentName.contextObject, workflow.getStartingState());
            // The starting state is both the context object property and the expansion target, so
            // references in the template resolve relative to it.
            String nameTemplate = m_stringExpander.expand(context, workflow.getStartingState(), workflowNameExpr);
            assert nameTemplate != null;

            // Check for '/' in name
            if (nameTemplate.indexOf('/') != -1) {
                throw new InvalidWorkflowNameException(InvalidWorkflowName, "Workflow names aren't allowed to contain '/': %s",
                        nameTemplate);
            }

            // Trimming comes before the empty check, so a template that expands to only trimmed
            // characters is rejected as empty.
            String workflowName = StringUtil.trimEol(nameTemplate);

            assert workflowName != null;
            if (workflowName.isEmpty()) {
                throw new InvalidWorkflowNameException(InvalidWorkflowName, "Workflow names must not be empty");
            }

            // Check for uniqueness
            String finalWorkflowName = workflowName;
            // Lookup is by project name and candidate name with flushing suppressed; the name is
            // copied into an effectively final local so the lambda can capture it.
            Workflow existingWorkflow = m_dao.withoutFlushing(() -> workflowFactory.findByName(
                    workflow.getProject().getName(), finalWorkflowName));
            // A match that is this same workflow is not a duplicate; any other workflow in the
            // project with the same name is.
            if (existingWorkflow != null && !existingWorkflow.equals(workflow)) {
                throw new InvalidWorkflowNameException(DuplicateWorkflowName,
                        "Duplicate workflow name: '%s'", workflowName);
            }

            // Set it on the workflow (provisionally)
            workflow.setName(workflowName);
        } finally {
            timer.logElapsed(log);
        }
    }

    /**
     * Finds the name of the state to start in: the state's expanded substartingState, or the starting state from
     * the arguments, falling back to the first startable state definition.
     */
    @Nullable
    String findStartingStateName(@NotNull Context<?> context,
            @NotNull RunWorkflowArguments arguments, @Nullable StateDefinitionOrInstance state,
            @NotNull StateDefinitionContainer workflowDefinition)
            throws InterruptedException {
        // The timer is logged in the finally block whether the name is found or an exception
        // escapes.
        Timer timer = new Timer("RunWorkflow.findStartingStateName");

        try {
            String startingStateName;

            // For a top-level run the arguments' starting state is used as given, since
            // validateArguments already checked it exists and is startable; it may be null.
            if (state == null) {
                startingStateName = arguments.getStartingState();
            } else {
                // Expand the state's substartingState
                try {
                    // A sub-workflow's starting state comes from expanding the parent state's
                    // substartingState against that state; an empty result leads to the fallback
                    // below.
                    startingStateName = m_stringExpander.expand(context, state, state.getSubstartingState());
                } catch (com.ralvibex.util.PropertyException ex) {
                    // The error location is the substartingState path of the operation's
                    // arguments, which assumes the context is an OperationContext.
                    throw EcException.code(PropertyReferenceError)
                            .location(((OperationContext) context).getArguments().getPath(ArgumentName.substartingState))
                            .message("The substartingState '%s' for state '%s' failed to expand: '%s'",
                                    state.getSubstartingState(), state.getName(), ex.getMessage())
                            .build();
                }

                // Verify the starting state definition is startable
                StateDefinition startingStateDefinition = workflowDefinition.getStateDefinition(startingStateName);
                // Only a found, non-startable definition is rejected here; an unknown name is
                // returned and fails later when createWorkflow looks up the state.
                if (startingStateDefinition != null && !startingStateDefinition.isStartable()) {
                    throw EcException.code(NonStartableState)
                            .location(((OperationContext) context).getArguments().getPath(ArgumentName.substartingState))
                            .message("The target state definition '%s' is not startable", startingStateName).build();
                }
            }

            // With no name from either branch, the first startable definition in list order is
            // used; for definitions A (not startable), B and C (both startable), this picks B.
            if (startingStateName == null) {
                // Pick the first startable state. At least the validation earlier guaranteed the existence of one.
                List<StateDefinition> stateDefinitions = workflowDefinition.getStateDefinitions();
                assert stateDefinitions != null && !stateDefinitions.isEmpty();
                Nameable startingState =
                        (Nameable) CollectionUtils.find(stateDefinitions, PredicateUtils.invokerPredicate("isStartable"));
                assert startingState != null;
                startingStateName = startingState.getName();
            }

            return startingStateName;
        } finally {
            timer.logElapsed(log);
        }
    }

    /**
     * Find the workflow definition to run, either from the arguments or from the given state's subproject and
     * subworkflowDefinition.
     */
    @NotNull
    WorkflowDefinition findWorkflowDefinition(
            @NotNull OperationContext<RunWorkflowArguments, ?> context,
            @Nullable StateDefinitionOrInstance state) throws InterruptedException {
        // The timer wraps the whole lookup, including any expansion or load that throws.
        Timer timer = new Timer("RunWorkflow.findWorkflowDefinition");

        try {
            RunWorkflowArguments arguments = context.getArguments();
            WorkflowDefinition workflowDefinition;

            // If a state is given, then we resolve a subworkflow from that.
            if (state == null) {
                // The state source never reaches this switch: perform and getPrivilegeRequest
                // always load a state when stateName is set, which is exactly when
                // validateArguments records that source.
                WorkflowSource source = context.getProperty(ArgumentName.workflowSource);
                assert source != null;
                switch (source) {
                    case schedule:
                        // In the schedule case the definition is still named by the arguments'
                        // project and workflow definition name, not read from the schedule.
                        String projectName = arguments.getProjectName();
                        String workflowDefinitionName = arguments.getWorkflowDefinitionName();
                        // As in the arguments case, this load requires the definition to
                        // exist.
                        workflowDefinition = m_entityLocator.loadRequired(context,
                                Type.workflowDefinition.specifier(Type.project.specifier(projectName),
                                        workflowDefinitionName));
                        break;
                    case arguments:
                        // The form without a specifier locates the definition from the operation
                        // context alone.
                        workflowDefinition = m_entityLocator.loadRequired(context);
                        break;
                    default:
                        throw new IllegalStateException("Unknown source: " + source);
                }
            } else {
                // An empty subproject means the state's own project; for a state in project P with
                // no subproject, the definition is looked up in P.
                String projectName = state.getSubproject();
                if (StringUtil.isEmpty(projectName)) {
                    projectName = state.getOwningProject().getName();
                } else {
                    try {
                        // A subproject is expanded against the state, so it may hold property
                        // references that resolve per state.
                        projectName = m_stringExpander.expand(context, state, projectName);
                    } catch (PropertyException ex) {
                        throw EcException.code(PropertyReferenceError)
                                .location(((RunWorkflowArguments) context.getArguments()).getPath(ArgumentName.subproject))
                                .message("The subproject '%s' for state '%s' failed to expand: '%s'",
                                        projectName, state.getName(), ex.getMessage())
                                .build();
                    }
                }

                String workflowDefinitionName;
                try {
                    // The subworkflowDefinition is always expanded, and the result must name an
                    // existing definition in the chosen project or loadRequired fails.
                    workflowDefinitionName = m_stringExpander.expand(context, state,
                            state.getSubworkflowDefinition());
                } catch (PropertyException ex) {
                    throw EcException.code(PropertyReferenceError)
                            .location(((RunWorkflowArguments) context.getArguments()).getPath(ArgumentName.subworkflowDefinition))
                            .message("The subworkflowDefinition '%s' for state '%s' failed to expand: '%s'",
                                    state.getSubworkflowDefinition(), state.getName(), ex.getMessage())
                            .build();
                }

                workflowDefinition = m_entityLocator.loadRequired(context,
                        Type.workflowDefinition.specifier(Type.project.specifier(projectName),
                                workflowDefinitionName));
            }

            return workflowDefinition;
        } finally {
            timer.logElapsed(log);
        }
    }

    /**
     * Builds a specifier that finds a flow runtime state by its id and loads it; a missing one
     * fails the run through loadRequired.
     */
    @NotNull
    FlowRuntimeState getFlowRuntimeState(@NotNull Context<?> context, @NotNull UUID flowRuntimeStateId)
            throws InterruptedException {
        EntitySpecifier entitySpecifier = EntitySpecifierBuilder.ofType(Type.flowRuntimeState)
                .locator(ArgumentName.flowRuntimeStateId)
                .value(flowRuntimeStateId)
                .build();
        return m_entityLocator.loadRequired(context, entitySpecifier);
    }

    /**
     * Requires execute on the starting state definition, and execute on the priority system object when the
     * requested priority is above normal.
     */
    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<RunWorkflowArguments, Workflow> context)
            throws InterruptedException {
        // Builds the required privileges: execute on the starting state definition, plus execute
        // on the priority system object for raised priorities.
        RunWorkflowArguments args = context.getArguments();
        PrivilegeRequest pr = PrivilegeRequest.empty();
        String stateName = args.getStateName();

        // We need execute on the starting state definition. Conceal exceptions, we will deal with them
        // during perform.
        StateDefinition stateDefinition = null;
        // The lookup mirrors perform: parent state, then definition, then starting state name; any
        // EcException along the way leaves stateDefinition null.
        try {
            State state = null;
            if (stateName != null) {
                state = m_entityLocator.loadRequired(context,
                        Type.state.specifier(Type.workflow.specifier(
                                Type.project.specifier(args.getWorkflowProjectName()), args.getWorkflowName()), stateName));
            }
            WorkflowDefinition workflowDefinition = findWorkflowDefinition(context, state);
            String startingStateName = findStartingStateName(context, args, state, workflowDefinition);
            assert startingStateName != null;
            // For a sub-workflow this is the definition the parent state will start in, so the
            // privilege check covers the child workflow rather than the parent.
            stateDefinition = workflowDefinition.getStateDefinition(startingStateName);
        } catch (EcException ex) {
            // don't worry about it now
        }

        // The request is added even when the lookups failed and stateDefinition is still null.
        pr = pr.add(PrivilegeRequest.singleton(stateDefinition, Privilege.execute));

        JobPriority priority = args.getPriority();
        // Only priorities strictly above normal need the extra privilege; normal and lower
        // priorities require nothing beyond the state definition.
        if (priority != null && priority.getNumericValue() > JobPriority.normal.getNumericValue()) {
            pr = pr.add(PrivilegeRequest.singleton(m_systemObjectFactory.findByType(CommanderSystemTypes.priority),
                    Privilege.execute));
        }

        return pr;
    }

    // helper methods.

    @NotNull
    private static Map<String, String> findActualParameters(@NotNull RunWorkflowArguments args, @Nullable State state) {
        // Top-level runs take parameters from the arguments, with null read as empty;
        // sub-workflows take them from the parent state's subparameters, converted from properties
        // to a name-to-value map.
        Map<String, String> actualParameters;

        if (state == null) {
            // the state hasn't been provided. So this is not a sub-workflow. get the actual parameters from the args.
            actualParameters = CollectionUtil.nullToEmpty(args.getActualParameters());
        } else {
            // this is a sub-workflow. get the actual parameters from the state's subparameters.
            actualParameters = PropertyUtil.fromProperties(state.getSubparameters());
        }

        return actualParameters;
    }
}
