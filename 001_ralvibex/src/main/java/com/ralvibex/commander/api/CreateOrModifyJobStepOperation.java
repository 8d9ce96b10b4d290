/*
 * Creates a job step under an existing step or job, or sets the status of an externally managed
 * step, with getMode() choosing which path perform takes. validateArguments checks the argument
 * combinations first. Both doCreate and doModify take the job's queue lock, refresh the step, and
 * reject it if it has already completed. Creation builds the step in createJobStep, then either
 * marks it external or wires it into the job's state machine and starts it. The parent step found
 * by findParentJobStep is cached in the context property jobStep, which getPrivilegeRequest also
 * reads and rollback clears.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.acl.PermissionResult;
import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ActualParameterFactory;
import com.ralvibex.commander.dao.CredentialFactory;
import com.ralvibex.commander.dao.ErrorWriter;
import com.ralvibex.commander.dao.JobFactory;
import com.ralvibex.commander.dao.JobStateMachineFactory;
import com.ralvibex.commander.dao.JobStepFactory;
import com.ralvibex.context.Context;
import com.ralvibex.core.EntityLockManager;
import com.ralvibex.core.LockBox;
import com.ralvibex.core.QueueLock;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.PropertyAccessor;
import com.ralvibex.dao.PropertyTracker;
import com.ralvibex.dao.StringExpander;
import com.ralvibex.domain.BasicJobStepProperties;
import com.ralvibex.domain.DependencyType;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.JobStepDependency;
import com.ralvibex.domain.PersistentCredential;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.ProcedureStep;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.RuntimeCredential;
import com.ralvibex.domain.SMEventName;
import com.ralvibex.domain.SMState;
import com.ralvibex.domain.StateMachine;
import com.ralvibex.domain.StepErrorCode;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.log.MDC;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.MessageSubmitter;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.statemachine.SMEventBroadcaster;
import com.ralvibex.statemachine.SMStateHelper;
import com.ralvibex.statemachine.StateMachineFactoryState;
import com.ralvibex.transaction.TransactionState;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.BeanSupplier;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Nameable;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.Wrapper;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * One class serves both the create and the update API entries, and getMode() decides at run time
 * which branch each method takes.
 */
@Apis({
        @Api(description = "Create a job step in an existing job.", mode = CrudMode.CREATE, locator = 2),
        @Api(description = "Modify the status of an externally managed jobStep.", mode = CrudMode.UPDATE)
})
@DslMapping(method = "jobStep", positionalArguments = "jobStepName")
@RestMappings({
        // A POST to the collection goes to the create path, and a PUT on a single job step id goes
        // to the modify path.
        @RestMapping(value = "/jobSteps", method = HttpMethod.POST),
        @RestMapping(value = "/jobSteps/{jobStepId}", method = HttpMethod.PUT)
})
public class CreateOrModifyJobStepOperation extends EntityCrudSupport implements PrivilegeRequestProvider<OperationContext<CreateOrModifyJobStepArguments, JobStep>> {

    private static final Log log = LogFactory.getLog(CreateOrModifyJobStepOperation.class);

    @Lazywired
    private ActualParameterFactory m_actualParameterFactory;

    @Lazywired
    private BeanSupplier<SMEventBroadcaster> m_jobEventBroadcasterSupplier;

    @Lazywired
    private CredentialFactory m_credentialFactory;

    @Lazywired
    private Dao m_dao;

    @Lazywired
    private EntityLockManager m_entityLockManager;

    @Lazywired
    private ErrorWriter m_errorWriter;

    @Lazywired
    private JobFactory m_jobFactory;

    @Lazywired
    private JobStateMachineFactory m_stateMachineFactory;

    @Lazywired
    private JobStepFactory m_jobStepFactory;

    @Lazywired
    private MessageSubmitter m_messageSubmitter;

    // startJobStep chains this operation with a precondition event for a newly created step that
    // is already ready to start.
    @Lazywired
    private Operation<?, ?> m_stepEventOperation;

    @Lazywired
    private PermissionAspect m_permissionAspect;

    @Lazywired
    private PropertyAccessor m_propertyAccessor;

    @Lazywired
    private PropertyTracker m_propertyTracker;

    @Lazywired
    private StringExpander m_stringExpander;

    // setStepStatus stamps runnable and start times with the transaction start, so every timestamp
    // written in one transaction carries the same instant.
    @Lazywired
    private TransactionState m_transactionState;

    public CreateOrModifyJobStepOperation() {
        super(CreateOrModifyJobStepArguments.class, new EntityType[0]);
    }

    @Override
    public void perform(@NotNull OperationContext context) throws InterruptedException {
        // The base class runs first. Afterwards exactly one of doCreate or doModify produces the
        // step that becomes the outcome.
        super.perform(context);

        JobStep jobStep;
        if (getMode() == CrudMode.CREATE) {
            jobStep = doCreate(context);
        }
        else {
            jobStep = doModify(context);
        }

        context.setOutcome((Outcome) new SuccessWithResult(jobStep));
    }

    @Override
    public void rollback(@NotNull OperationContext context, boolean retry) throws InterruptedException {
        super.rollback(context, retry);

        // findParentJobStep returns this cached parent whenever it is present, so removing it
        // makes a retried attempt look the parent up again instead of reusing the entity from the
        // rolled-back attempt.
        context.removeProperty(ArgumentName.jobStep);
    }

    @Override
    public void validateArguments(@NotNull OperationContext context) throws InterruptedException {
        CrudMode mode = getMode();
        super.validateArguments(context);

        CreateOrModifyJobStepArguments args = (CreateOrModifyJobStepArguments) context.getArguments();
        JobStatus status = args.getStatus();

        if (mode == CrudMode.CREATE) {
            String parentPath = args.getParentPath();
            UUID jobStepId = args.getJobStepId();
            // Creation needs a parent, given either as a step id or as a path. findParentJobStep
            // repeats this check because it can also be reached from getPrivilegeRequest.
            if (jobStepId == null && StringUtil.isEmpty(parentPath)) {
                throw EcException.code(ErrorCodes.InvalidJobStepParent).message(
                        "One of '%s' and '%s' must be specified", ArgumentName.jobStepId, ArgumentName.parentPath).build();
            }
            // 'completed' is rejected in both modes. Any other status only takes effect on an
            // external step, because doCreate applies the status only in its external branch.
            if (status == JobStatus.completed) {
                throw EcException.code(ErrorCodes.InvalidJobStatus)
                        .message("Cannot create a job step with status 'completed'").build();
            }
            // For a non-external step a command and a stepName are mutually exclusive, while an
            // external step may carry both. For example, external=false with command "make" and
            // stepName "build" is rejected here.
            if (!ConvertUtil.unbox(args.isExternal()) &&
                    !StringUtil.isEmpty(args.getCommand()) && !StringUtil.isEmpty(args.getStepName())) {
                throw EcException.code(ErrorCodes.InvalidOperationArguments)
                        .location(args.getPath(ArgumentName.stepName))
                        .message("Cannot specify both a stepName and a command").build();
            }
        }
        else {
            // In update mode the target is located through the entity locator, and only the job
            // step type is accepted.
            m_entityLocator.validateArguments(context, Collections.singleton(Type.jobStep));
            if (status == JobStatus.completed) {
                throw EcException.code(ErrorCodes.InvalidJobStatus)
                        .message("Cannot modify a job step with status 'completed'; use 'completeJobStep'").build();
            }
        }

        // Credential names are checked in both modes, although only the create path stores
        // credentials. An empty name fails with a location that points at the credentials
        // argument.
        for (RuntimeCredential credential : CollectionUtil.nullToEmpty(args.getCredentials())) {
            if (StringUtil.isEmpty(credential.getName())) {
                throw EcException.code(ErrorCodes.InvalidCredentialName)
                        .location(args.getPath(ArgumentName.credentials))
                        .message("credentialName is required in a credential")
                        .build();
            }
        }
    }

    // Tags the logging context with the job id. It then takes the queue lock of the whole job, not
    // of the single step, so concurrent creates and modifies within one job are serialised. The
    // lock box check skips locking when this context already holds that lock.
    void acquireJobLock(@NotNull OperationContext context, @NotNull JobStep jobStep) throws InterruptedException {
        MDC.put("job", jobStep.getJobId().toString());
        QueueLock jobLock = m_entityLockManager.getQueueLock(EntityReference.to(jobStep.getJob()));
        LockBox lockBox = context.getLockBox();
        if (!lockBox.contains(jobLock)) {
            lockBox.lock(context, jobLock);
        }
    }

    @NotNull
    JobStep createJobStep(@NotNull OperationContext<CreateOrModifyJobStepArguments, ?> context, @NotNull JobStep parentJobStep) throws InterruptedException {
        CreateOrModifyJobStepArguments args = context.getArguments();
        // The step starts with an empty name, and expandJobStepName fills in the real name once
        // properties and parameters are attached.
        JobStep jobStep = m_jobStepFactory.create(parentJobStep, "");


        // Must run first. It sets the procedure and may reset properties from a procedure step
        // before setStepProperties applies the arguments, and resolveWorkspace,
        // resolveWorkingDirectory and handleImpersonation all read the procedure step it assigns.
        resolveProcedure(context, jobStep);

        m_jobStepFactory.setStepProperties(jobStep, args);
        m_jobStepFactory.configureTimeLimit(context, jobStep, args.getTimeLimit(),  args.getTimeLimitUnits(), false);
        m_actualParameterFactory.handleActualParameters(jobStep, false, CollectionUtil.nullToEmpty(args.getActualParameters()));
        // Workspace and working directory are resolved only after the explicit properties are set,
        // because both helpers act only when the value is still empty.
        resolveWorkspace(jobStep);
        m_jobFactory.resolveResourceName(jobStep);
        resolveWorkingDirectory(jobStep);
        // Expansion is evaluated against the new step, so it runs after the parameters, workspace
        // and working directory have been attached.
        expandJobStepName(context, parentJobStep, args, jobStep);
        m_jobFactory.setDefaultLogFileName(jobStep);

        // Runtime credentials are stored on the owning job and also attached to this step as a
        // credential map. When the list is empty or null, nothing is written.
        Collection<RuntimeCredential> credentials = CollectionUtil.nullToEmpty(args.getCredentials());
        if (!credentials.isEmpty()) {
            m_jobFactory.storeRuntimeCredentials(credentials, jobStep.getJob());
            jobStep.setAttachedCredentials(m_jobFactory.createCredentialMap(credentials, null, null));
        }

        // Impersonation runs after resolveProcedure, because its project fallback reads the
        // procedure step that resolveProcedure set.
        handleImpersonation(context, jobStep);

        // The step is stored once, after every field has been filled in.
        m_dao.store(jobStep);
        return jobStep;
    }

    /**
     * Creates a job step under the parent; an external step only gets its status set, any other step is wired into
     * the job's state machine and started.
     */
    @NotNull
    JobStep doCreate(@NotNull OperationContext<CreateOrModifyJobStepArguments, ?> context) throws InterruptedException {
        CreateOrModifyJobStepArguments args = context.getArguments();
        boolean external = ConvertUtil.unbox(args.isExternal());
        JobStatus status = args.getStatus();

        // The parent may already be cached in the context by an earlier getPrivilegeRequest call.
        JobStep parentJobStep = findParentJobStep(context);
        acquireJobLock(context, parentJobStep);
        // Refreshing after the lock is taken means the completed and external checks below see the
        // state written by whoever held the lock before.
        m_dao.refresh(parentJobStep);

        if (parentJobStep.inCompletedState()) {
            throw EcException.code(ErrorCodes.InvalidJobStepParent)
                    .message("The parent job step has already completed").build();
        }
        // A non-external step may not sit under an external parent, but an external step may.
        if (!external && parentJobStep.isExternal()) {
            throw EcException.code(ErrorCodes.InvalidJobStepParent)
                    .message("The parent job step cannot be external").build();
        }

        JobStep jobStep = createJobStep(context, parentJobStep);

        // An external step is not wired into the state machine. The parent only gains a
        // finish-to-finish dependency on it, so the parent cannot finish before the external step
        // does.
        if (external) {
            jobStep.setExternal(true);
            if (status != null) {
                setStepStatus(status, jobStep);
            }
            parentJobStep.addDependency(new JobStepDependency(jobStep, DependencyType.FINISH_TO_FINISH));
        }
        else {
            // updateStateMachine must precede startJobStep, because starting reads the state
            // machine state that adding the step creates.
            updateStateMachine(jobStep);
            startJobStep(context, jobStep);
        }

        // Tells the property tracker that the parent's jobSteps list has changed.
        m_propertyTracker.onChange(EntityReference.to(parentJobStep), "jobSteps");

        return jobStep;
    }

    /**
     * Modifies an existing job step.
     *
     * The only change is that the status can be set if the job step is external.
     */
    @NotNull
    JobStep doModify(@NotNull OperationContext<CreateOrModifyJobStepArguments, ?> context) throws InterruptedException {
        CreateOrModifyJobStepArguments args = context.getArguments();
        JobStatus status = args.getStatus();

        // Unlike creation, the target must already exist, and loadRequired handles the case where
        // it is missing.
        JobStep jobStep = (JobStep) m_entityLocator.loadRequired(context, Type.jobStep);
        acquireJobLock(context, jobStep);
        // Refresh after locking so the completed check below sees the latest committed state.
        m_dao.refresh(jobStep);

        if (jobStep.inCompletedState()) {
            throw EcException.code(ErrorCodes.InvalidJobStepId).message("The job step has already completed").build();
        }

        // A non-external step, or a request without a status, is returned unchanged without any
        // error.
        if (jobStep.isExternal() && status != null) {
            if (log.isDebugEnabled()) {
                log.debug("%s --> %s", jobStep, status);
            }
            setStepStatus(status, jobStep);
        }

        return jobStep;
    }

    /**
     * Expands jobStepName or generates a default one if no name is specified, or expansion fails.
     */
    void expandJobStepName(
            @NotNull Context<?> context,
            @NotNull Nameable parentJobStep,
            @NotNull CreateOrModifyJobStepArguments args,
            @NotNull JobStep jobStep) throws InterruptedException {
        String name = args.getJobStepName();
        if (StringUtil.isEmpty(name)) {
            // An empty name falls back to the parent name plus "-" plus the step id. For example,
            // a parent named build gives "build-" followed by the new step's id.
            name = generateDefaultName(parentJobStep, jobStep);
        }
        else {
            try {
                name = m_stringExpander.expand(context, jobStep, name);
            } catch (PropertyException e) {
                // A failed expansion does not abort creation. The error is recorded as a step
                // error against the user, and the default name is used instead.
                m_errorWriter.writeStepError(
                        jobStep,
                        StepErrorCode.PROPERTY_REFERENCE_ERROR,
                        context.getUserName(),
                        e.getMessage(),
                        "Error expanding job step name '%s'", name
                );

                name = generateDefaultName(parentJobStep, jobStep);
            }
        }

        jobStep.setName(name);
    }

    /**
     * Find and return the parent job step specified by arguments.
     */
    @NotNull
    JobStep findParentJobStep(@NotNull OperationContext<CreateOrModifyJobStepArguments, ?> context) throws InterruptedException {
        // Returns the cached parent, so repeated calls from getPrivilegeRequest and doCreate
        // resolve it only once.
        JobStep parentJobStep = (JobStep) context.getProperty(ArgumentName.jobStep);
        if (parentJobStep != null) {
            return parentJobStep;
        }

        CreateOrModifyJobStepArguments args = context.getArguments();

        UUID jobStepId = args.getJobStepId();
        JobStep contextJobStep = null;
        // A given jobStepId must name an existing step; otherwise the call fails with
        // NoSuchJobStep. That step then becomes the context for resolving the path.
        if (jobStepId != null) {
            contextJobStep = m_jobStepFactory.findById(jobStepId);
            if (contextJobStep == null) {
                throw EcException.code(ErrorCodes.NoSuchJobStep)
                        .message("Job step '%s' does not exist", jobStepId).build();
            }
        }

        String parentPath = args.getParentPath();
        if (!StringUtil.isEmpty(parentPath)) {
            try {
                assert parentPath != null;
                // The path is resolved with extended search, relative to the step named by
                // jobStepId, or with a null context when no id was given.
                Object result = m_propertyAccessor.createLookup()
                        .setExtendedSearch()
                        .setContext(contextJobStep)
                        .setPath(parentPath)
                        .lookup(context)
                        .getObject();
                if (result instanceof JobStep) {
                    parentJobStep = (JobStep) result;
                }
                else if (result instanceof Job) {
                    // A path that resolves to a job stands for that job's root step. Any other
                    // kind of object is rejected.
                    parentJobStep = ((Job) result).getRootStep();
                }
                else {
                    throw EcException.code(ErrorCodes.NoSuchJobStep)
                            .message("The path '%s' does not evaluate to a job step", parentPath).build();
                }
            } catch (PropertyException e) {
                // Lookup failures are reported as NoSuchJobStep and carry the lookup's own
                // message.
                throw EcException.code(ErrorCodes.NoSuchJobStep).message(e.getMessage()).build();
            }
        }

        // With no path given, the step named by jobStepId is itself the parent. If neither
        // argument was given, the same error as in validateArguments is raised.
        if (parentJobStep == null) {
            if (contextJobStep == null) {
                throw EcException.code(ErrorCodes.InvalidJobStepParent).message(
                        "One of '%s' and '%s' must be specified", ArgumentName.jobStepId, ArgumentName.parentPath).build();
            }
            parentJobStep = contextJobStep;
        }
        // The parent is cached so that later calls and doCreate reuse it, and rollback removes it.
        context.setProperty(ArgumentName.jobStep, parentJobStep);

        return parentJobStep;
    }

    /**
     * If a credentialName is specified, checks that the credential exists and the user has execute permission on it.
     *
     * If it does, the credential is added as the impersonation credential.
     */
    void handleImpersonation(@NotNull OperationContext<CreateOrModifyJobStepArguments, ?> context, @NotNull JobStep jobStep) {
        CreateOrModifyJobStepArguments args = context.getArguments();
        String credentialName = args.getCredentialName();
        if (StringUtil.isEmpty(credentialName)) {
            return;
        }

        // Without an explicit project, the credential path is resolved in the procedure step's
        // owning project, or in the job step's owning project when there is no procedure step.
        String projectName = args.getProjectName();
        if (projectName == null) {
            ProcedureStep step = jobStep.getProcedureStep();
            projectName = step == null ? jobStep.getOwningProject().getName() : step.getOwningProject().getName();
        }

        assert credentialName != null;
        PersistentCredential credential = m_credentialFactory.findCredentialByPath(credentialName, projectName);
        if (credential == null) {
            throw m_credentialFactory.makeNoSuchCredentialException(context, projectName, credentialName);
        }

        // The caller needs the execute privilege on the credential. Otherwise the request fails
        // with the permission aspect's access-denied message.
        PermissionResult result = m_permissionAspect.evaluate(context, Privilege.execute, credential);
        if (result.isDenied()) {
            throw EcException.code(ErrorCodes.AccessDenied).message(m_permissionAspect.getAccessDeniedMessage(result)).build();
        }

        jobStep.setImpersonationCredential(EntityReference.to(credential));
    }

    /**
     * Resolve procedure and procedure step properties for the job step.
     *
     * If procedureName or projectName are specified, the step belongs to the specified procedure, otherwise it belongs
     * to the procedure of the parent (like subprocedures).
     *
     * If stepName names a step of the procedure, the job step's properties are reset from that procedure step.
     */
    void resolveProcedure(
            @NotNull OperationContext<CreateOrModifyJobStepArguments, ?> context,
            @NotNull JobStep jobStep) throws InterruptedException {
        JobStep parentJobStep = jobStep.getParent();
        assert parentJobStep != null;

        CreateOrModifyJobStepArguments args = context.getArguments();
        String projectName = args.getProjectName();
        String procedureName = args.getProcedureName();

        // Default to the parent's invoking project and procedure
        if (projectName == null) {
            Project invokingProject = parentJobStep.getInvokingProject();
            if (invokingProject != null) {
                projectName = invokingProject.getName();
            }
        }
        if (procedureName == null) {
            Procedure parentProcedure = parentJobStep.getProcedure();
            if (parentProcedure != null) {
                procedureName = parentProcedure.getName();
            }
        }

        Wrapper<Procedure> result = null;
        if (procedureName != null) {
            // Resolution is attempted only when some procedure name, given or inherited, exists.
            result = m_jobFactory.resolveProcedureReference(context, parentJobStep, projectName, procedureName, false);
        }

        Procedure procedure;
        // When resolution fails or returns nothing, the step keeps the parent's procedure, which
        // may itself be null.
        if (result == null || result.get() == null) {
            procedure = parentJobStep.getProcedure();
        }
        else {
            procedure = result.get();
        }
        jobStep.setProcedure(procedure);

        if (procedure != null) {
            jobStep.setProcedureName(procedure.getName());
        }

        String stepName = args.getStepName();
        // Only external steps may exist without a procedure. Every other step fails here.
        if (procedure == null) {
            if (!ConvertUtil.unbox(args.isExternal())) {
                throw EcException.code(ErrorCodes.InvalidProcedureName)
                .message("Could not lookup procedure for this step").build();
            }
            return;
        }

        if (!StringUtil.isEmpty(stepName)) {
            assert procedure != null;
            assert stepName != null;
            // An unknown stepName leaves the procedure step null and the properties untouched, and
            // does not raise an error.
            ProcedureStep step = procedure.getStep(stepName);
            jobStep.setProcedureStep(step);
            if (step != null) {
                m_jobStepFactory.resetProperties(jobStep, step);
            }
        }
    }

    /**
     * If jobStep.workingDirectory is not set, resolve it from the procedure step or the parent job step.
     *
     * @param jobStep job step in which to set the working directory
     */
    void resolveWorkingDirectory(@NotNull JobStep jobStep) {
        String workingDirectory = jobStep.getWorkingDirectory();
        if (StringUtil.isEmpty(workingDirectory)) {
            // Try to get the working directory from the procedure step first
            ProcedureStep step = jobStep.getProcedureStep();
            // A non-empty working directory on the procedure step wins. Otherwise the parent's
            // value is copied, even when that value is empty.
            if (step != null && !StringUtil.isEmpty(step.getWorkingDirectory())) {
                jobStep.setWorkingDirectory(step.getWorkingDirectory());
            }
            else {
                // Resolve the working directory from the parent job step
                JobStep parent = jobStep.getParent();
                assert parent != null;
                jobStep.setWorkingDirectory(parent.getWorkingDirectory());
            }
        }
    }

    /**
     * If jobStep.workspaceName is not set and the procedure step has no workspace, resolve it to the workspace of the
     * parent job step.
     *
     * @param jobStep the job step to resolve
     */
    void resolveWorkspace(@NotNull JobStep jobStep) {
        String workspaceName = jobStep.getWorkspaceName();
        if (StringUtil.isEmpty(workspaceName)) {
            ProcedureStep step = jobStep.getProcedureStep();
            // The parent's workspace is used only when the procedure step is missing or has no
            // workspace. When the procedure step has its own workspace, the name stays empty here.
            if (step == null || StringUtil.isEmpty(step.getWorkspaceName())) {
                // Resolve workspace from the parent job step
                JobStep parent = jobStep.getParent();
                assert parent != null;
                workspaceName = parent.getWorkspaceName();
            }
        }
        jobStep.setWorkspaceName(workspaceName);
    }

    void startJobStep(@NotNull OperationContext<?, ?> context, @NotNull JobStep jobStep) throws InterruptedException {
        // Events emitted while entering the state are collected in this broadcaster and sent in a
        // single broadcast.
        SMEventBroadcaster broadcaster = m_jobEventBroadcasterSupplier.create();

        SMState state = jobStep.getStateMachineState();
        assert state != null;
        // Enters the step's state machine state that updateStateMachine created. The assert
        // enforces that order.
        SMStateHelper.enter(state, null, broadcaster);
        broadcaster.broadcast(context);

        // A step whose dependencies already allow it to start gets a precondition event submitted
        // against its job through a chained operation.
        if (jobStep.isReadyToStart()) {
            context.chain(m_contextFactory, m_stepEventOperation)
                    .addArgument(ArgumentName.eventName, SMEventName.precondition)
                    .addArgument(ArgumentName.jobStepId, jobStep.getId())
            .submitTo(
                    m_messageSubmitter,
                    context,
                    true,
                    EntityReference.to(jobStep.getJob())
            );
        }
    }

    /**
     * Adds the new job step to the job's state machine.
     *
     * If there are prior steps in the last run, a serial new step depends on their finish, a parallel new step
     * depends on a prior serial step's finish or shares the pending start dependencies of a prior parallel step.
     * Otherwise (unless the parent has completed) the new step starts with its parent.
     */
    void updateStateMachine(@NotNull JobStep newJobStep) throws InterruptedException {
        JobStep parentJobStep = newJobStep.getParent();
        assert parentJobStep != null;

        // Dependency changes are collected in a factory state bound to the job's state machine and
        // are written out only by the final store.
        StateMachineFactoryState factoryState = m_stateMachineFactory.createFactoryState();
        StateMachine stateMachine = newJobStep.getJob().getStateMachine();
        assert stateMachine != null;
        factoryState.setStateMachine(stateMachine);
        m_stateMachineFactory.addJobStep(factoryState, newJobStep);

        // The parent's step list already includes the new step as its last element, which
        // getLastRun relies on.
        List<JobStep> steps = parentJobStep.getSteps();
        assert steps.size() >= 1;


        Collection<JobStep> lastRun = getLastRun(steps);
        if (log.isDebugEnabled()) {
            log.debug("Last run:");
            for (JobStep lastRunStep : lastRun) {
                if (log.isDebugEnabled()) {
                    log.debug(lastRunStep.toString());
                }
            }
        }
        // With no prior run and an uncompleted parent, the new step starts together with its
        // parent. With no prior run and a completed parent, no start dependency is added.
        if (!lastRun.isEmpty() || parentJobStep.getStatus() == JobStatus.completed) {
            for (JobStep priorStep : lastRun) {
                // Completed prior steps cannot block anything, so they are skipped.
                if (priorStep.getStatus() == JobStatus.completed) {
                    continue;
                }
                // A serial new step waits for every uncompleted step in the last run. For example,
                // after parallel steps B and C it gets finish-to-start dependencies on both.
                if (newJobStep.isSerial()) {
                    newJobStep.addDependency(
                            new JobStepDependency(priorStep, DependencyType.FINISH_TO_START));
                    continue;
                }

                // A parallel new step that follows a serial step waits for that step to finish.
                if (priorStep.isSerial()) {
                    newJobStep.addDependency(
                            new JobStepDependency(priorStep, DependencyType.FINISH_TO_START));
                    continue;
                }

                // A parallel new step that follows a parallel one copies that step's pending start
                // dependencies, so it runs alongside it.
                Set<JobStepDependency> dependencies = priorStep.getDependencies();
                if (dependencies != null) {
                    for (JobStepDependency dep : dependencies) {
                        // We don't need to establish dependency on anything this parallel job
                        // step finishes to.
                        if (dep.getType() != DependencyType.FINISH_TO_FINISH
                                && dep.getDependencyJobStep().getStatus() != JobStatus.completed) {
                            newJobStep.addDependency(new JobStepDependency(
                                    dep.getDependencyJobStep(), dep.getType()));
                        }
                    }
                }

                // Only the first uncompleted parallel step in the run, which is the most recent
                // one, is copied, because its siblings share the same start dependencies.
                break;
            }
        }
        else {
            newJobStep.addDependency(new JobStepDependency(parentJobStep, DependencyType.START_TO_START));
        }

        m_stateMachineFactory.addStartDependencies(factoryState, newJobStep);

        // The parent cannot finish until the new step does, and the state machine factory records
        // the matching completion dependency.
        parentJobStep.addDependency(new JobStepDependency(newJobStep, DependencyType.FINISH_TO_FINISH));
        m_stateMachineFactory.addCompletionDependency(factoryState, parentJobStep, newJobStep);

        m_stateMachineFactory.store(factoryState);
    }

    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<CreateOrModifyJobStepArguments, JobStep> context) throws InterruptedException {
        CrudMode mode = getMode();
        if (mode == CrudMode.CREATE) {
            // Creation needs the modify privilege on the parent. Resolving the parent here caches
            // it for doCreate.
            return PrivilegeRequest.singleton(findParentJobStep(context), Privilege.modify);
        }
        else {
            // Modification needs the modify privilege on the step itself.
            JobStep jobStep = (JobStep) m_entityLocator.loadOptional(context);
            return PrivilegeRequest.singleton(jobStep, Privilege.modify);
        }
    }

    void setStepStatus(@NotNull JobStatus status, @NotNull JobStep jobStep) throws InterruptedException {
        // Only runnable and running record a timestamp. Every other status is passed straight to
        // the factory.
        if (status == JobStatus.runnable) {
            jobStep.setRunnable(new Date(m_transactionState.getTransactionStart()));
        }
        else if (status == JobStatus.running) {
            jobStep.setStart(new Date(m_transactionState.getTransactionStart()));
        }
        m_jobStepFactory.setStatus(jobStep, status);
    }

    @NotNull
    static String generateDefaultName(@NotNull Nameable parentJobStep, @NotNull BasicJobStepProperties jobStep) {
        // The parent name, a hyphen and the step id form the name. A parent named deploy with step
        // id 7 gives "deploy-7".
        return parentJobStep.getName() + "-" + jobStep.getId();
    }

    /**
     * Returns the steps before the new (last) step that form the most recent run: the parallel steps walking back
     * to the nearest serial step, plus that serial step if it directly precedes the new step.
     */
    @NotNull
    static Collection<JobStep> getLastRun(@NotNull List<JobStep> steps) {
        assert !steps.isEmpty(): "The steps should at least contain the new step";
        Collection<JobStep> currentRun = new ArrayList<JobStep>();

        if (log.isDebugEnabled()) {
            log.debug("Generating last run:");
            for (JobStep step : steps) {
                if (log.isDebugEnabled()) {
                    log.debug(step.toString());
                }
            }
        }

        // The last element, the new step, is dropped and the rest are walked backwards. For steps
        // [A serial, B parallel, C parallel, new], the walk sees C and B, adds both, reaches A,
        // and stops without adding it. For [A serial, new], A comes first and is serial, so the
        // result is [A].
        boolean first = true;
        for (JobStep step : Lists.reverse(steps.subList(0, steps.size() - 1))) {
            if ((first && step.isSerial()) || step.isParallel()) {
                currentRun.add(step);
            }
            if (step.isSerial()) {
                break;
            }
            first = false;
        }

        return currentRun;
    }

}
