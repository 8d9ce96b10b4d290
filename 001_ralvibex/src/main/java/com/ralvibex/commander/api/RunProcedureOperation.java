/*
 * Starts a job from a procedure that is chosen in one of three ways: by project and procedure
 * name, through a schedule, or as the sub-job of a workflow state. validateArguments records which
 * of these applies as the procedureSource context property, and both getPrivilegeRequest and
 * perform read it back. findProcedure caches the loaded procedure in the context so later calls
 * reuse it, and rollback drops that cache and restores the saved session so a retry starts fresh.
 * perform resolves the owning project and builds the job through createJob, which handles
 * parameters, credentials, ACLs and impersonation, then stores it and updates the schedule, state
 * machine and workflow state. On an EcException, perform either rethrows it, hands it to a job
 * failure callback, or, for a sub-job, marks the state failed and reports success with no result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.AclManager;
import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.acl.PermissionResult;
import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.acl.Privileges;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.JobFailureCallback;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.CredentialFactory;
import com.ralvibex.commander.dao.ErrorWriter;
import com.ralvibex.commander.dao.FlowRuntimeStateFactory;
import com.ralvibex.commander.dao.JobFactoryState;
import com.ralvibex.commander.dao.JobStepFactory;
import com.ralvibex.commander.dao.WorkflowFactory;
import com.ralvibex.commander.license.CommanderLicenseManager;
import com.ralvibex.context.Context;
import com.ralvibex.crypto.PasswordCrypter;
import com.ralvibex.dao.StringExpander;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.ActualParameterContainer;
import com.ralvibex.domain.CommanderSystemTypes;
import com.ralvibex.domain.CredentialAndSource;
import com.ralvibex.domain.CredentialEntity;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.FlowRuntimeState;
import com.ralvibex.domain.FormalParameterException;
import com.ralvibex.domain.Impersonatable;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobPriority;
import com.ralvibex.domain.PersistentCredential;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.PropertyContainer;
import com.ralvibex.domain.RunProcedureResult;
import com.ralvibex.domain.RuntimeCredential;
import com.ralvibex.domain.Schedule;
import com.ralvibex.domain.Session;
import com.ralvibex.domain.Severity;
import com.ralvibex.domain.State;
import com.ralvibex.domain.Task;
import com.ralvibex.domain.Workflow;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.license.LicenseRequirement;
import com.ralvibex.lock.NamedLockFactory;
import com.ralvibex.log.MDC;
import com.ralvibex.log.StatsdUtil;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.persistence.EntitySpecifierBuilder;
import com.ralvibex.property.PropertyUtil;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.transaction.TransactionState;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.FailureDueToException;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.OperationPriority;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.UUID;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.ubercraft.statsd.StatsdLogger;

/**
 * Run the specified procedure, return new job id.
 * If the --pollInterval option is provided, wait until the job completes up to a maximum of --timeout seconds (if also
 * provided).
 * If the --scheduleName option is provided, the parameters provided by that schedule will be used.
 */
@Api(description =
        "Run the specified procedure, return new job id. If the --pollInterval option is provided, wait until the job " +
                "completes up to a maximum of --timeout seconds (if also provided). If the --scheduleName option is " +
                "provided, the parameters provided by that schedule will be used.",
        xpath = "/responses/response/jobId",
        auxArgs = {"pollInterval", "timeout"},
        wrap = true)
@LicenseRequirement(productName = "ElectricCommander", featureName = "Server", enforceDatabase = true)
@RestMapping(value = "/jobs", method = HttpMethod.POST, parameters = "request=runProcedure", resource = "job")
public class RunProcedureOperation extends CreateJobSupport implements PrivilegeRequestProvider {

    // Counter for started jobs, incremented once per successful operation in post, and only when
    // statsd is enabled.
    private static final StatsdLogger STATSD_STARTED_JOBS = StatsdUtil.get("jobs.startedJobs");

    @Lazywired
    private AclManager m_aclManager;

    @Lazywired
    private CommanderLicenseManager m_commanderLicenseManager;

    @Lazywired
    private CredentialFactory m_credentialFactory;

    @Lazywired
    private ErrorWriter m_errorWriter;

    @Lazywired
    private FlowRuntimeStateFactory m_flowRuntimeStateFactory;

    @Lazywired
    private JobStepFactory m_jobStepFactory;

    // Used at the start of perform to release one named lock and block on another before any
    // entity is loaded.
    @Lazywired
    private NamedLockFactory m_namedLockFactory;

    // Encrypts a password supplied in the arguments before it is stored as a runtime credential of
    // the job.
    @Lazywired
    private PasswordCrypter m_passwordCrypter;

    // Evaluates whether the caller holds execute privilege on a credential named by
    // credentialName.
    @Lazywired
    private PermissionAspect m_permissionAspect;

    @Lazywired
    private StringExpander m_stringExpander;

    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;

    // Supplies the transaction start time, which becomes the schedule's last run time when a
    // schedule fires.
    @Lazywired
    private TransactionState m_transactionState;

    @Lazywired
    private WorkflowFactory m_workflowFactory;

    // Registers RunProcedureArguments as the argument class and sets the CRUD mode to READ.
    public RunProcedureOperation() {
        super(RunProcedureArguments.class);
        setMode(CrudMode.READ);
    }

    // Resolves the procedure and owning project, builds and stores the job, and then publishes the
    // job id and result; failures are routed according to whether a failure callback or a state
    // name was supplied.
    @Override
    public void perform(@NotNull OperationContext context) throws InterruptedException {
        super.perform(context);
        // The caller's session is saved here so that rollback can put it back into the context
        // before a retry.
        context.setProperty(ArgumentName.session, context.getSession());
        RunProcedureArguments args = (RunProcedureArguments) context.getArguments();
        final String projectName = args.getProjectName();
        final String destinationProject = args.getDestinationProject();
        final String stateName = args.getStateName();

        // The wait lock is released before blocking on the main lock, and the two calls are kept
        // in this order.
        m_namedLockFactory.unlock("QuartzRunProcedure-wait");
        m_namedLockFactory.block("QuartzRunProcedure");

        // A flow runtime state is loaded only when an id is given; loadRequired fails if no entity
        // has that id.
        FlowRuntimeState flowRuntimeState = null;
        if (args.getFlowRuntimeStateId() != null && args.getFlowRuntimeStateId() != null) {
            flowRuntimeState = getFlowRuntimeState(context, args.getFlowRuntimeStateId());
        }
        JobPriority priority = args.getPriority();
        // A missing priority defaults to normal. The schedule case below can still replace it.
        if (priority == null) priority = JobPriority.normal;
        boolean scheduleFired = ConvertUtil.unbox(args.isScheduleFired());

        Job job = null;
        Procedure procedure = null;
        Project owningProject = null;
        Schedule schedule = null;
        State state = null;
        // Set to true only when a failure callback supplies the job, and passed on to
        // handleStateMachine.
        boolean skipStateMachine = false;

        try {
            // Determine the procedure to run
            procedure = findProcedure(context);

            // validateArguments sets this: state when a state name is given, schedule when
            // scheduleName is non-empty, and arguments otherwise.
            ProcedureSource source = (ProcedureSource) context.getProperty(ArgumentName.procedureSource);
            assert source != null;

            // Get the credentials list
            Collection<RuntimeCredential> credentials = CollectionUtil.nullToEmpty(args.getCredentials());

            // Determine the owning project
            switch (source) {
                case state:
                    // The state must exist here; findProcedure only looked it up optionally, so a
                    // missing state first surfaced there as a missing procedure.
                    state = (State)
                            m_entityLocator.loadRequired(
                                    context,
                                    Type.state.specifier(
                                            Type.workflow.specifier(
                                                    Type.project.specifier(args.getWorkflowProjectName()),
                                                    args.getWorkflowName()
                                            ),
                                            stateName
                                    )
                            );
                    // Writes an info entry to the state's workflow log before the sub-job is
                    // created, so the attempt is recorded even if creation fails later.
                    m_workflowFactory.logForState(
                            context,
                            String.format("Invoking the sub-job for state '%s'", state.getName()),
                            state,
                            Severity.INFO
                    );
                    // A sub-job belongs to the state's project, ignores the scheduleFired flag and
                    // drops any credentials passed in the arguments.
                    owningProject = state.getOwningProject();
                    scheduleFired = false; // If a sub-job is started, ignore the scheduleFired parameter
                    credentials = Collections.emptyList();  // Credentials are ignored for sub-jobs
                    break;
                case schedule:
                    final String scheduleName = args.getScheduleName();

                    // The schedule is loaded again with loadRequired, and its job priority
                    // overrides any priority argument, including the normal default.
                    schedule = (Schedule) m_entityLocator.loadRequired(
                            context,
                            Type.schedule.specifier(
                                    Type.project.specifier(projectName),
                                    scheduleName)
                    );

                    // The schedule priority replaces the priority argument
                    priority = schedule.getJobPriority();
                    owningProject = schedule.getProject();
                    break;
                case arguments:
                    assert procedure != null;
                    // When the procedure is named directly, the job is owned by the procedure's
                    // own project.
                    owningProject = procedure.getProject();
                    break;
                default:
                    throw new IllegalStateException("Unknown source: " + source);
            }

            // destinationProject overrides the owning project whatever the source. For example,
            // procedure "build" in project A with destinationProject B creates a job owned by B
            // that still runs A's procedure.
            if (!StringUtil.isEmpty(destinationProject)) {
                owningProject = (Project) m_entityLocator.loadRequired(
                        context,
                        Type.project.specifier(destinationProject)
                );
            }

            // A job may not be created in a project marked for deletion; the error points at the
            // projectName argument.
            if (owningProject.isMarkedForDelete()) {
                throw EcException.code(ErrorCodes.InvalidArgument)
                        .location(context.getArgumentSource(ArgumentName.projectName))
                        .message(
                                "Cannot run a job in '%s' because the project is being deleted",
                                owningProject.getName())
                        .build();
            }

            assert procedure != null;
            assert priority != null;
            // createJob builds the job in memory; nothing is persisted until store is called on
            // the next lines.
            JobFactoryState jobFactoryState = createJob(
                    context,
                    procedure,
                    projectName,
                    owningProject,
                    schedule,
                    scheduleFired,
                    state,
                    priority,
                    CollectionUtil.nullToEmpty(args.getActualParameters()),
                    credentials,
                    flowRuntimeState
            );
            // The job is stored before its session is created and its name expanded, and the
            // license check runs only after the job exists. Any EcException thrown in this try
            // block is handled by the catch below.
            job = jobFactoryState.getJob();
            m_jobFactory.store(jobFactoryState);
            createJobSession(context, job, schedule);
            m_jobFactory.expandJobName(context, job);
            m_commanderLicenseManager.validateLicense(context, "Jobs cannot be launched when the license is expired or invalid");
            writeLogEntry(context, job, schedule, scheduleFired);
        } catch (EcException e) {
            // Without a callback, a failed sub-job start is recorded on the workflow state instead
            // of propagating, while every other failure is rethrown to the caller.
            if (args.getJobFailureCallback() == null) {
                if (stateName != null) {
                    // The state is still null when the failure happened before it was loaded, for
                    // example in findProcedure. loadOptional is used so that a missing state does
                    // not raise a second exception here.
                    if (state == null) {
                        state = (State)
                                m_entityLocator.loadOptional(
                                        context,
                                        Type.state.specifier(
                                                Type.workflow.specifier(
                                                        Type.project.specifier(args.getWorkflowProjectName()),
                                                        args.getWorkflowName()
                                                ),
                                                stateName
                                        )
                                );
                    }
                    // A job built before the failure is flagged deleted, and its id is still
                    // published in the context.
                    if (job != null) {
                        job.setDeleted((byte) 1);
                        context.setProperty(ArgumentName.jobId, job.getId());
                    }
                    // handleSubJobFailure clears the session and marks the state failed; the
                    // operation then reports success with a null result and skips the rest of
                    // perform.
                    handleSubJobFailure(context, state, e);
                    context.setOutcome(new SuccessWithResult(null));
                    return;
                }
                throw e;
            }

            // The outcome records the failure; the callback supplies the job to continue with.
            final JobFailureCallback callback = args.getJobFailureCallback();
            // The failure outcome is set before the callback runs, so the null-outcome check at
            // the end of perform keeps it instead of overwriting it with a success.
            context.setOutcome(new FailureDueToException(e));
            // The callback receives the exception with whatever procedure and owning project had
            // been resolved, either of which may be null, and returns the job to continue with.
            job = callback.onFailure(context, e, procedure, owningProject);
            skipStateMachine = true;
        }

        // Only a schedule that actually fired gets its last run time updated, and the time is
        // taken from the transaction start rather than the current clock.
        if (schedule != null && scheduleFired) {
            schedule.setLastRunTime(new Date(m_transactionState.getTransactionStart()));
        }

        // The job here is either the newly created job or the one returned by the failure
        // callback.
        context.setProperty(ArgumentName.jobId, job.getId());
        handleStateMachine(context, job, schedule, skipStateMachine);

        // For sub-jobs this runs even after a callback replaced the job, so the state is then
        // linked to the callback's job.
        if (state != null) {
            handleSubJob(context, args, job, state);
        }

        // A success result carrying the job UUID is set only when no earlier step has already set
        // an outcome.
        if (context.getOutcome() == null) {
            context.setOutcome(new SuccessWithResult(new RunProcedureResult(job.getUUID())));
        }
    }

    /**
     * Counts the started job in statsd.
     */
    @Override
    public void post(@NotNull OperationContext context) throws InterruptedException {
        // The superclass post step runs first, and the counter is incremented only afterwards.
        super.post(context);

        if (StatsdUtil.isStatsdEnabled()) {
            STATSD_STARTED_JOBS.infoCount();
        }
    }

    @Override
    public void rollback(@NotNull OperationContext context, boolean retry) throws InterruptedException {
        // The cached procedure is discarded because it belongs to the rolled-back session and must
        // be reloaded on a retry.
        super.rollback(context, retry);

        // Ensure any cached EC objects are not reused in a retry.
        context.removeProperty(ArgumentName.procedure);

        // Restores the session saved at the start of perform, replacing whatever session the
        // failed attempt left in the context.
        Session savedSession = (Session) context.removeProperty(ArgumentName.session);
        if (savedSession != null) {
            context.setSession(savedSession);
        }
    }

    // Sets the procedure source and checks argument combinations before the privilege request is
    // built.
    @Override
    public void validateArguments(@NotNull OperationContext context) throws InterruptedException {
        // Preload the ACLs for the procedure and project since they are checked as part of getPrivilegeRequest().
        m_dao.enableFetchProfiles(new String[]{"procedure_acl", "project_acl"});

        // A state name marks a sub-job launch and returns early, skipping superclass, procedure
        // and credential validation.
        final RunProcedureArguments args = (RunProcedureArguments) context.getArguments();
        if (args.getStateName() != null) {
            context.setProperty(ArgumentName.procedureSource, ProcedureSource.state);
            return;
        }

        // For non-state launches the superclass checks run first; the procedure check then records
        // the source, and the credential checks run last.
        super.validateArguments(context);

        // Validate the arguments and mark the source of the procedure.
        validateProcedureArguments(context);
        validateCredentialArguments(context);
    }

    // Attaches the credential used for impersonation to the job's root step. An effective
    // credential wins; otherwise a non-empty userName becomes a new runtime credential; otherwise
    // null is set.
    void attachImpersonationCredential(
            @NotNull final Job job,
            @Nullable final CredentialEntity effectiveCredential,
            @Nullable final String userName,
            @Nullable final String password) {

        EntityReference impersonationCred = null;
        if (effectiveCredential != null) {
            impersonationCred = new EntityReference(effectiveCredential);
        } else if (!StringUtil.isEmpty(userName)) {
            // For argument and schedule launches, validateCredentialArguments guarantees that a
            // password accompanies a userName.
            assert userName != null;
            assert password != null;

            // A user name and password from the arguments become a runtime credential of the job
            // with the password encrypted.

            RuntimeCredential runtimeCred = m_credentialFactory.createRuntimeCredential(
                    new EntityReference(job),
                    "job-" + job.getId(),
                    userName,
                    m_passwordCrypter.encrypt(userName, password)
            );

            // Example: for a job with id 42 and userName "bob", a runtime credential named
            // "job-42" is owned by the job and holds bob's password, encrypted with "bob" passed
            // to encrypt alongside it.
            impersonationCred = new EntityReference(runtimeCred);
        }

        // The root step's credential is always overwritten, even with null when no source applies.
        job.getRootStep().setImpersonationCredential(impersonationCred);
    }

    /**
     * Create a Job for the given Procedure.
     *
     * @param context
     *            Context which contains additional arguments
     * @param procedure
     *            procedure to run
     * @param projectName
     *            project where the procedure lives
     * @param owningProject
     *            project where the job is owned
     * @param schedule
     *            schedule that triggered the job or null if not started by a schedule
     * @param scheduleFired
     *            true if the job was scheduled or false if manually launched
     * @param state
     *            workflow state or null
     * @param priority
     *            priority for the job
     * @param actualParameters
     *            parameters to pass to procedure (schedule or command-line)
     * @param credentials
     *            credentials to attach to job
     * @return initialised JobFactoryState
     */
    @NotNull
    JobFactoryState createJob(
            @NotNull final OperationContext<RunProcedureArguments, ?> context,
            @NotNull final Procedure procedure,
            @NotNull final String projectName,
            @NotNull final Project owningProject,
            @Nullable final Schedule schedule,
            boolean scheduleFired,
            @Nullable final State state,
            @NotNull final JobPriority priority,
            @NotNull final Map<String, String> actualParameters,
            @NotNull final Collection<RuntimeCredential> credentials,
            @Nullable final FlowRuntimeState flowRuntimeState) throws InterruptedException {

        // Assigned inside the try block; a FormalParameterException from any step is converted
        // into an EcException.
        final JobFactoryState jobFactoryState;

        try {
            // Build a case-insensitive map of the parameters.
            SortedMap<String, String> parameterMap = createParameterMap(
                    CollectionUtil.nullToEmpty(actualParameters),
                    schedule,
                    state,
                    flowRuntimeState
            );
            // Each runtime credential is given a key before the credential map references it and
            // before storeRuntimeCredentials saves it.
            credentials.forEach(m_dao::assignKey);
            jobFactoryState = m_jobFactory.createFactoryState();

            // The map may be null; the loop below creates it only when a task credential needs to
            // be added.
            Map<String, EntityReference> credentialMap
                    = m_jobFactory.createCredentialMap(credentials, schedule, state);

            if (flowRuntimeState != null) {
                final Task task = flowRuntimeState.getTask();
                if (task != null && task.getAttachedCredentials() != null) {
                    // A task credential is stored under its own name, so it replaces a runtime or
                    // schedule credential of the same name. For example, an argument credential
                    // "deploy" is superseded by the task's "deploy".
                    for (PersistentCredential credential : task.getAttachedCredentials()) {
                        if (credentialMap == null) {
                            credentialMap = new HashMap<>();
                        }
                        credentialMap.put(credential.getName(), new EntityReference(credential));
                    }
                }
            }

            m_jobFactory.createFromProcedure(
                    context,
                    jobFactoryState,
                    owningProject,
                    procedure,
                    schedule,
                    state,
                    flowRuntimeState,
                    parameterMap,
                    credentialMap,
                    false);

            Job job = jobFactoryState.getJob();
            // Tags subsequent log output on this thread with the new job's id.
            MDC.put("job", job.getId().toString());

            m_jobFactory.storeRuntimeCredentials(credentials, job);
            // Priority and the scheduleFired flag are set after createFromProcedure, so they
            // overwrite anything that call set.
            job.setJobPriority(priority);
            job.setScheduleFired(scheduleFired);

            // The principal of the procedure's project gets full privileges on the job.
            m_aclManager.addPrivileges(
                    job,
                    m_projectFactory.getProjectPrincipalReference(projectName),
                    Privileges.ALL,
                    Privileges.NONE
            );

            // A fired schedule contributes its ACL to the job; a manual launch contributes the
            // calling user's ACL instead.
            if (scheduleFired) {
                assert schedule != null;
                m_jobFactory.mergeScheduleAcl(schedule, job);
            } else {
                m_jobFactory.mergeUserAcl(context, job);
            }

            final RunProcedureArguments args = context.getArguments();
            // Impersonation is set up last because a runtime credential created for userName is
            // named after, and owned by, the already-built job.
            setupImpersonation(
                    context,
                    job,
                    procedure,
                    schedule,
                    args.getCredentialName(),
                    args.getUserName(),
                    args.getPassword(),
                    args.getProjectName()
            );
        } catch (FormalParameterException e) {
            // Converting the exception to an EcException with the same code and message lets
            // perform's catch handle bad parameters like any other failure.
            throw EcException.code(e.getErrorCode()).message(e.getMessage()).build();
        }

        return jobFactoryState;
    }

    /**
     * Return the procedure to run.
     *
     * @param context
     *            Context which contains additional arguments
     */
    @Nullable
    Procedure findProcedure(@NotNull final OperationContext<RunProcedureArguments, ?> context)
            throws InterruptedException {
        // Returns the procedure cached by an earlier call, which lets getPrivilegeRequest and
        // perform share one lookup.
        Procedure procedure = (Procedure) context.getProperty(ArgumentName.procedure);
        if (procedure != null) {
            // Reuse the procedure cached by an earlier call.
            return procedure;
        }

        final RunProcedureArguments args = context.getArguments();
        final ProcedureSource source = (ProcedureSource) context.getProperty(ArgumentName.procedureSource);

        assert source != null;

        String projectName = null;
        String procedureName = null;
        Schedule schedule = null;

        switch (source) {
            case state: {
                final String stateName = args.getStateName();
                final String workflowName = args.getWorkflowName();
                final String workflowProjectName = args.getWorkflowProjectName();
                assert stateName != null;
                assert workflowName != null;
                assert workflowProjectName != null;

                // A missing workflow or state leaves both names null, which ends in the generic
                // NoSuchProcedure error below.
                final Workflow workflow = m_workflowFactory.findByName(workflowProjectName, workflowName);
                final State state = workflow == null ? null : m_workflowFactory.findState(workflow, stateName);
                if (state != null) {
                    // An empty subproject falls back to the state's owning project. Example: an
                    // empty subproject in a state of project "Build" expands "Build" as the
                    // project name.
                    projectName = state.getSubproject();
                    if (StringUtil.isEmpty(projectName)) {
                        projectName = state.getOwningProject().getName();
                    }
                    try {
                        projectName = m_stringExpander.expand(context, state, projectName);
                    } catch (PropertyException e) {
                        // The error reports the unexpanded subproject text together with the
                        // expander's message.
                        throw EcException
                                .code(ErrorCodes.PropertyReferenceError)
                                .location(args.getPath(ArgumentName.subproject))
                                .message(
                                        "The subproject '%s' for state '%s' failed to expand: '%s'",
                                        state.getSubproject(),
                                        state.getName(),
                                        e.getMessage()
                                )
                                .build();
                    }

                    try {
                        // The subprocedure is expanded against the state just like the subproject,
                        // so property references inside it are resolved before lookup.
                        procedureName = m_stringExpander.expand(context, state, state.getSubprocedure());
                    } catch (PropertyException e) {
                        throw EcException
                                .code(ErrorCodes.PropertyReferenceError)
                                .location(args.getPath(ArgumentName.subprocedure))
                                .message(
                                        "The subprocedure '%s' for state '%s' failed to expand: '%s'",
                                        state.getSubprocedure(),
                                        state.getName(),
                                        e.getMessage()
                                )
                                .build();
                    }
                }

                break;
            }
            case schedule: {
                final String scheduleName = args.getScheduleName();
                projectName = args.getProjectName();

                assert scheduleName != null;
                // The schedule is loaded optionally so that a missing schedule can be reported
                // with its own error code below.
                schedule = (Schedule)
                        m_entityLocator.loadOptional(
                                context,
                                Type.schedule.specifier(
                                        Type.project.specifier(projectName),
                                        scheduleName
                                )
                        );
                if (schedule != null) {
                    procedureName = schedule.getProcedureName();
                }

                break;
            }
            case arguments:
                projectName = args.getProjectName();
                procedureName = args.getProcedureName();
                break;
            default:
                throw new IllegalStateException("Unknown source: " + source);
        }

        // A procedure lookup happens only when both names are non-empty; otherwise the procedure
        // stays null and an error follows.
        if (!StringUtil.isEmpty(procedureName) && !StringUtil.isEmpty(projectName)) {
            assert projectName != null;
            assert procedureName != null;

            procedure = (Procedure)
                    m_entityLocator.loadOptional(
                            context,
                            Type.procedure.specifier(
                                    Type.project.specifier(projectName),
                                    procedureName
                            )
                    );
        }

        // Three outcomes: a missing schedule raises NoSuchSchedule; an existing schedule whose
        // procedure is missing raises NoSuchProcedure referring to the schedule; every other miss
        // raises the generic NoSuchProcedure.
        if (procedure == null) {
            if (source == ProcedureSource.schedule) {
                if (schedule == null) {
                    throw EcException
                            .code(ErrorCodes.NoSuchSchedule)
                            .location(context.getArgumentSource(ArgumentName.scheduleName))
                            .message(
                                    "Schedule '%s' does not exist in project '%s'",
                                    args.getScheduleName(),
                                    projectName
                            )
                            .build();
                }
                throw EcException
                        .code(ErrorCodes.NoSuchProcedure)
                        .location(context.getArgumentSource(ArgumentName.procedureName))
                        .message(
                                "The schedule attempted to launch non-existent procedure '%s'",
                                procedureName
                        )
                        .build();
            }
            throw EcException
                    .code(ErrorCodes.NoSuchProcedure)
                    .location(args.getPath(ArgumentName.procedureName))
                    .message("Procedure '%s' does not exist in project '%s'", procedureName, projectName)
                    .build();
        }

        // Only a found procedure is cached; the error paths leave the context unchanged, so the
        // next call searches again.
        context.setProperty(ArgumentName.procedure, procedure);

        return procedure;
    }

    // Links the state to its job, records the current action, and evaluates the state's on-start
    // transitions, in that order.
    void handleSubJob(
            @NotNull final OperationContext<RunProcedureArguments, ?> context,
            @NotNull final RunProcedureArguments args,
            @NotNull final Job job,
            @NotNull final State state)
            throws InterruptedException {
        state.setJob(job);
        final UUID currentAction = args.getCurrentAction();
        // The current action must be supplied for every sub-job launch.
        assert currentAction != null;
        m_workflowFactory.updateCurrentAction(currentAction, state);
        m_workflowFactory.evaluateOnStartTransitions(context, state);
    }

    void handleSubJobFailure(
            @NotNull final OperationContext<RunProcedureArguments, RunProcedureResult> context,
            @Nullable State state,
            @NotNull final Throwable e) throws InterruptedException {

        // Discards the failed attempt's pending entities and resets the ACL manager's state; with
        // no state this is all that happens.
        m_dao.clear();
        m_aclManager.afterRollback();

        if (state == null) {
            return;
        }

        // Reload the state after clear()
        state = (State) m_dao.findEntityByReference(new EntityReference(state));
        assert state != null;

        // Marks the state failed with a message combining the state name and the exception text,
        // then lets the workflow check whether it can auto-complete.
        m_workflowFactory.handleStateFailure(
                context,
                state,
                String.format("Failed to start the sub-job for state '%s': %s", state.getName(), e.getMessage())
        );
        m_workflowFactory.checkForAutoCompletion(context, state.getWorkflow());
    }

    // Decides which credential the job impersonates and records either the run-as user or the
    // credential name on the job.
    void setupImpersonation(
            @NotNull final Context<?> context,
            @NotNull final Job job,
            @NotNull final Procedure procedure,
            @Nullable final Impersonatable schedule,
            @Nullable @NonNls final String credentialName,
            @Nullable @NonNls final String userName,
            @Nullable @NonNls final String password,
            @NotNull @NonNls final String projectName)
            throws InterruptedException {
        // Looks for a credential already attached to the procedure or schedule for the calling
        // user; when one is found, the source that supplied it is non-null.
        final CredentialAndSource credentialAndSource =
                m_jobFactory.resolveAttachedCredential(job, procedure, schedule, context.getUserName());
        PersistentCredential credential = credentialAndSource.getCredential();
        final Impersonatable source = credentialAndSource.getSource();
        if (credential != null) {
            assert source != null;
            // An attached credential cannot be overridden: supplying credentialName or userName is
            // rejected with an error naming the source's type and name.
            if (!StringUtil.isEmpty(credentialName)) {
                throw EcException
                        .code(ErrorCodes.CredentialAlreadyAttached)
                        .location(context.getArgumentSource(ArgumentName.credentialName))
                        .message(
                                "credentialName cannot be specified because there is already a credential attached to the %s '%s'",
                                source.getEntityType().getName(),
                                source.getName())
                        .build();
            }
            if (!StringUtil.isEmpty(userName)) {
                throw EcException
                        .code(ErrorCodes.CredentialAlreadyAttached)
                        .location(context.getArgumentSource(ArgumentName.userName))
                        .message(
                                "userName and password cannot be specified because there is already a credential attached to the %s '%s'",
                                source.getEntityType().getName(),
                                source.getName())
                        .build();
            }
        } else if (!StringUtil.isEmpty(credentialName)) {
            assert credentialName != null;
            // The named credential is resolved relative to projectName without flushing pending
            // changes; a missing credential raises the factory's no-such-credential error.
            credential = (PersistentCredential)
                    m_dao.withoutFlushing(() ->
                            m_credentialFactory.findCredentialByPath(credentialName, projectName));

            if (credential == null) {
                throw m_credentialFactory.makeNoSuchCredentialException(context, projectName, credentialName);
            }

            // Use the credential if the caller has execute privileges.
            final PermissionResult result = m_permissionAspect.evaluate(context, Privilege.execute, credential);
            // The caller must hold execute on the named credential; a denial is thrown with the
            // permission aspect's message.
            if (result.isDenied()) {
                throw EcException
                        .code(ErrorCodes.AccessDenied)
                        .message(m_permissionAspect.getAccessDeniedMessage(result))
                        .build();
            }
        }

        // Receives the attached or named credential, or null, and in the null case falls back to
        // userName and password.
        attachImpersonationCredential(job, credential, userName, password);

        // Save the runAsUser on the job.
        if (!StringUtil.isEmpty(userName)) {
            assert userName != null;
            job.setRunAsUser(userName);
        } else {
            // Save the credential name on the job.
            if (!StringUtil.isEmpty(credentialName)) {
                assert credential != null;
                job.setCredentialName(credential.getCanonicalPath(null).relativeTo(job.getProject()).toString());
            }
        }
    }

    // Enforces these rules: credentialName excludes userName and password; userName and password
    // must be given together; every runtime credential needs a name. Example: userName "bob" with
    // an empty password fails with InvalidPassword located at userName.
    void validateCredentialArguments(@NotNull final OperationContext<RunProcedureArguments, ?> context) {
        final RunProcedureArguments args = context.getArguments();
        final String credentialName = args.getCredentialName();
        final String userName = args.getUserName();
        final String password = args.getPassword();
        if (!StringUtil.isEmpty(credentialName)) {
            if (!StringUtil.isEmpty(userName)) {
                throw EcException
                        .code(ErrorCodes.InvalidUserName)
                        .location(args.getPath(ArgumentName.userName))
                        .message("credentialName and userName can't both be provided")
                        .build();
            }
            if (!StringUtil.isEmpty(password)) {
                throw EcException
                        .code(ErrorCodes.InvalidPassword)
                        .location(args.getPath(ArgumentName.password))
                        .message("credentialName and password can't both be provided")
                        .build();
            }
        }

        if (!StringUtil.isEmpty(userName) && StringUtil.isEmpty(password)) {
            throw EcException.code(ErrorCodes.InvalidPassword)
                    .location(args.getPath(ArgumentName.userName))
                    .message("password is required if a userName has been specifed")
                    .build();
        }

        if (!StringUtil.isEmpty(password) && StringUtil.isEmpty(userName)) {
            throw EcException.code(ErrorCodes.InvalidUserName)
                    .location(args.getPath(ArgumentName.password))
                    .message("userName is required if a password has been specified")
                    .build();
        }

        Collection<RuntimeCredential> credentials = CollectionUtil.nullToEmpty(args.getCredentials());
        // Only the name of each runtime credential is checked here; the other fields are not
        // validated.
        for (RuntimeCredential credential : credentials) {
            if (StringUtil.isEmpty(credential.getName())) {
                throw EcException.code(ErrorCodes.InvalidCredentialName)
                        .location(args.getPath(ArgumentName.credentials))
                        .message("credentialName is required in a credential")
                        .build();
            }
        }
    }

    // Records the procedure source before checking that something to run was named. A non-empty
    // scheduleName selects the schedule source even when procedureName is also given.
    void validateProcedureArguments(@NotNull final OperationContext<RunProcedureArguments, ?> context) {
        final RunProcedureArguments args = context.getArguments();
        final String procedureName = args.getProcedureName();
        final String scheduleName = args.getScheduleName();

        if (StringUtil.isEmpty(scheduleName)) {
            context.setProperty(ArgumentName.procedureSource, ProcedureSource.arguments);
        } else {
            context.setProperty(ArgumentName.procedureSource, ProcedureSource.schedule);
        }

        // Fails only when both names are empty; the source property has already been set by then.
        if (StringUtil.isEmpty(procedureName) && StringUtil.isEmpty(scheduleName)) {
            throw EcException
                    .code(ErrorCodes.MissingArgument)
                    .message("One of the following objects must be specified: procedure, schedule")
                    .build();
        }
    }

    /**
     * Load the FlowRuntimeState with the given id.
     */
    @NotNull
    FlowRuntimeState getFlowRuntimeState(
            @NotNull final Context<?> context,
            @NotNull final UUID flowRuntimeStateId)
            throws InterruptedException {

        // Identifies the flow runtime state by id; loadRequired fails when none matches.
        final EntitySpecifier entitySpecifier = EntitySpecifierBuilder
                .ofType(Type.flowRuntimeState)
                .locator(ArgumentName.flowRuntimeStateId)
                .value(flowRuntimeStateId)
                .build();
        final FlowRuntimeState result =
                (FlowRuntimeState) m_entityLocator
                        .loadRequired(context, entitySpecifier);

        return result;
    }

    /**
     * Returns the procedure name as the label of the operation.
     */
    @Override
    @NotNull
    public String getLabel(@NotNull final OperationContext context) {
        // Schedule and state launches usually carry no procedure name, so their label is the empty
        // string.
        final RunProcedureArguments args = (RunProcedureArguments) context.getArguments();
        return StringUtil.nullToEmpty(args.getProcedureName());
    }

    /**
     * This operation runs at low operation priority.
     */
    @NotNull
    public Integer getPriority() {
        // Reports the numeric value of the low operation priority.
        return OperationPriority.low.getNumericValue();
    }

    /**
     * Return the privilege request for the operation. For this operation, a privilege request is needed for:
     * - schedule: read on the schedule
     * - procedure: execute on the procedure
     * - destination project: modify on the project
     * - priority: if set and greater than normal, execute on the priority system object.
     */

    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<RunProcedureArguments, ?> context)
            throws InterruptedException {
        // Collects the privileges needed: read on a schedule, execute on the procedure, modify on
        // a destination project, and execute on the priority object for above-normal priority.
        RunProcedureArguments args = context.getArguments();
        PrivilegeRequest request = PrivilegeRequest.empty();
        JobPriority priority = args.getPriority();

        final ProcedureSource source = (ProcedureSource) context.getProperty(ArgumentName.procedureSource);
        assert source != null;

        if (source == ProcedureSource.schedule) {
            String scheduleName = args.getScheduleName();
            assert scheduleName != null;
            Schedule schedule = (Schedule) m_entityLocator.loadRequired(
                    context,
                    Type.schedule.specifier(
                            Type.project.specifier(args.getProjectName()),
                            scheduleName
                    )
            );
            // For schedule launches the schedule's priority replaces the argument, so the priority
            // check at the end uses it.
            request = request.add(PrivilegeRequest.singleton(schedule, Privilege.read));
            priority = schedule.getJobPriority();
        }

        Procedure procedure = null;
        try {
            // A missing procedure is not reported here; perform reports it when it calls
            // findProcedure again.
            procedure = findProcedure(context); // Throws EcException if missing
        } catch (EcException e) {
            // Ignore
        }

        request = request.add(PrivilegeRequest.singleton(procedure, Privilege.execute));

        String destinationProject = args.getDestinationProject();
        if (!StringUtil.isEmpty(destinationProject)) {
            assert destinationProject != null;
            Project project = (Project) m_entityLocator.loadOptional(
                    context,
                    Type.project.specifier(destinationProject)
            );

            // A missing destination project adds no request; perform's loadRequired reports it.
            if (project != null) {   // The project that is missing is handled elsewhere
                request = request.add(
                        PrivilegeRequest.singleton(project, Privilege.modify));
            }
        }

        // Example: normal priority or lower needs nothing extra, while any higher priority needs
        // execute on the priority system object. A null priority adds no request.
        if (priority != null && priority.getNumericValue() > JobPriority.normal.getNumericValue()) {
            request = request.add(
                    PrivilegeRequest.singleton(m_systemObjectFactory.findByType(CommanderSystemTypes.priority),
                            Privilege.execute)
            );
        }

        return request;
    }

    // Lets the license manager be set directly instead of through lazy wiring.
    public void setCommanderLicenseManager(@NotNull CommanderLicenseManager commanderLicenseManager) {
        m_commanderLicenseManager = commanderLicenseManager;
    }


    // Selects exactly one source: the container's parameters first, then the state's
    // subparameters, then the flow runtime state's parameters. The actual parameters are used only
    // when none of these applies.
    @NotNull
    // Converts the parameters of the schedule, state or flow runtime state, or else the actual parameters,
    // into a case-insensitive sorted map.
    static SortedMap<String, String> createParameterMap(
            @NotNull Map<String, String> actualParameters,
            @Nullable final ActualParameterContainer parameterContainer,
            @Nullable final State state,
            @Nullable final ActualParameterContainer flowRuntimeState) {

        PropertyContainer parameters = null;
        Map<String, String> result = actualParameters;
        if (parameterContainer != null) {
            parameters = parameterContainer.getActualParameters();
        } else if (state != null) {
            parameters = state.getSubparameters();
        } else if (flowRuntimeState != null) {
            parameters = flowRuntimeState.getActualParameters();
        }
        // A non-null container always replaces the actual parameters, even when it holds no
        // entries.
        if (parameters != null) {
            result = PropertyUtil.fromProperties(parameters);
        }

        // Keys are compared case-insensitively, so "Env" and "env" collapse into one entry, with
        // the later value in iteration order winning.
        SortedMap<String, String> parameterMap = CollectionUtil.createCaseInsensitiveMap();
        parameterMap.putAll(result);

        return parameterMap;
    }

    // Implements the generic PrivilegeRequestProvider interface by casting the context and
    // delegating to the typed getPrivilegeRequest overload.
    @NotNull
    @Override
    public PrivilegeRequest getPrivilegeRequest(@NotNull Context context) throws InterruptedException {
        PrivilegeRequest privilegeRequest = getPrivilegeRequest((OperationContext) context);
        return privilegeRequest;
    }
}
