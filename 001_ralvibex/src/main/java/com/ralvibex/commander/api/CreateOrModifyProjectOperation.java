/*
 * Creates a project or modifies an existing one, and treats any change to its change-tracking flag
 * specially. perform checks an admin privilege when the flag changes and the setting demands it.
 * An unchanged flag goes straight to performInner. Otherwise, non-Oracle databases or bootstrap
 * state hand the work to a serializable operation, while Oracle sets a per-thread flag, chains a
 * first-usable-revision update, then runs performInner. post then calls
 * handleTrackedFlagValidationRequired, which validates propagation and either repropagates or
 * records the validated revision, so perform must run before post on the same thread.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.acl.PermissionResult;
import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.ServerState;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.ServerStatusManager;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.dao.TrackableHelper;
import com.ralvibex.dao.TransactionRetryAspect;
import com.ralvibex.database.DatabaseConfiguration;
import com.ralvibex.database.DatabaseType;
import com.ralvibex.domain.ChangeTrackingHelper;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.lock.NamedLockFactory;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.ContextFactory;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.SystemTypes;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.setting.EcSettings;
import com.ralvibex.setting.Settings;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HashValueMap;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.ThreadLocalBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Apis({
        @Api(description = "Creates a new project.", mode = CrudMode.CREATE),
        @Api(description = "Modifies a project.", mode = CrudMode.UPDATE),
        })
@Permissions({
        @Permission(privilege = Privilege.modify, type = SystemObject.class, systemType = "projects", modes = {CrudMode.CREATE}),
        @Permission(privilege = Privilege.modify, type = Project.class, modes = {CrudMode.UPDATE}),
        })
@RestMappings({
        @RestMapping(value = "/projects", method = HttpMethod.POST),
        @RestMapping(value = "/projects/{projectName}", method = HttpMethod.PUT),
        })
@DslMapping(method = "project", positionalArguments = "projectName")
public class CreateOrModifyProjectOperation
        extends AbstractProjectOperation<CreateOrModifyProjectArguments, Project> {
    private static final Log log = LogFactory.getLog(CreateOrModifyProjectOperation.class);
    // Per-thread marker that a tracked-flag validation is pending. perform sets it on the Oracle
    // path, and performInner reads it to force a tracking update.
    // handleTrackedFlagValidationRequired clears it in its finally block, except when it chains a
    // repropagation. Being thread-local, concurrent requests on other threads never see each
    // other's value.
    private static final ThreadLocalBoolean s_trackedFlagValidationRequired = new ThreadLocalBoolean();

    // Lazy wired.
    @Lazywired
    private ChangeTrackingHelper m_changeTrackingHelper;
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private DatabaseConfiguration m_databaseConfiguration;
    @Lazywired
    private NamedLockFactory m_namedLockFactory;
    @Lazywired
    private Operation<CreateOrModifyProjectArguments, ?> m_modifyProjectSerializableOperation;
    @Lazywired
    private Operation<ModifyProjectFirstUsableRevisionArguments, ?> m_modifyProjectFirstUsableRevisionOperation;
    @Lazywired
    private Operation<ProjectArguments, ?> m_repropagateTrackedFlagOperation;
    @Lazywired
    private Operation<ProjectArguments, ?> m_validateProjectTrackedFlagPropagationSerializableOperation;
    @Lazywired
    private ServerStatusManager m_serverStatusManager;
    @Lazywired
    private TrackableHelper m_trackableHelper;
    @Lazywired
    private TransactionRetryAspect m_transactionRetryAspect;
    @Lazywired
    private Settings m_settings;
    @Lazywired
    private PermissionAspect m_permissionAspect;
    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;

    public CreateOrModifyProjectOperation() {
        super(CreateOrModifyProjectArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyProjectArguments, Project> context) throws InterruptedException {
        super.perform(context);
        CreateOrModifyProjectArguments args = context.getArguments();

        // Null when the named project does not exist yet, which makes this a create; performInner
        // then builds the project.
        Project project = m_entityLocator.load(context);

        Boolean trackedInArgs = args.isTracked();

        // The admin check applies only to an existing project whose flag is explicitly given with
        // a different value, and only when the setting is adminOnly. Creating a project is not
        // checked here.
        if (trackedInArgs != null && project != null && trackedInArgs != project.isTracked() && isTrackingFlagChangeAllowedForAdminsOnly()) {
            // Asks for modify privilege on the admin system object; a denial becomes a
            // ValidationFailed error before anything is changed.
            PrivilegeRequest privilegeRequest = PrivilegeRequest.singleton(m_systemObjectFactory.findByType(SystemTypes.admin), Privilege.modify);
            PermissionResult permissionResult = m_permissionAspect.evaluate(context, privilegeRequest);
            if (permissionResult.isDenied()) {
                throw EcException.code(ErrorCodes.ValidationFailed).message(
                    "Insufficient privileges to modify tracked flag on this project. " +
                    "Please contact your administrator to enable/disable change tracking").build();
            }
        }

        // A change of the tracked flag, or a pending validation of it,
        // needs special handling.

        if (!s_trackedFlagValidationRequired.get() &&
                (trackedInArgs == null || project == null || trackedInArgs == project.isTracked()))
        {
            // Fast path: no validation is pending, and either no flag was given, the project is
            // new, or the flag is unchanged. For example, tracked=true on a project already
            // tracked lands here.
            performInner(context, project, trackedInArgs);
        }

        else {
            // Off Oracle, or while the server is bootstrapping, the whole request is delegated to
            // the serializable operation with these same arguments. Its outcome becomes this
            // context's outcome, and performInner is not called here.
            if (m_databaseConfiguration.getType() != DatabaseType.oracle || m_serverStatusManager.getServerState() == ServerState.bootstrap) {
                final OperationContext<? extends Arguments, ?> modifyProjectSerializableContext = context.chain(
                    m_contextFactory,
                    m_modifyProjectSerializableOperation
                );
                Outcome<Project> outcome = (Outcome<Project>) modifyProjectSerializableContext.performAndThrow();
                context.setOutcome(outcome);
            }

            else {
                // Setting the marker before the chained call means post will run validation. It
                // also makes performInner call the trackable helper even though the project flag
                // is set to the requested value below.
                s_trackedFlagValidationRequired.set(true);

                if (log.isDebugEnabled()) {
                    log.debug(
                        "Calling ModifyProjectFirstUsableRevisionArguments('" +
                            args.getProjectName() + "', " +
                            ((trackedInArgs != null && trackedInArgs) ? "-1" : "-2") +
                            ")..."
                    );
                }

                // Arguments start from an empty map; the project name and revision are added on
                // the chained context below.
                final ModifyProjectFirstUsableRevisionArguments modifyProjectFirstUsableRevisionArguments = m_contextFactory.createArguments(
                    ModifyProjectFirstUsableRevisionArguments.class,
                    new HashValueMap(),
                    false
                );

                // The revision passed is -1 when tracking is being enabled and -2 otherwise. For
                // example, tracked=false gives -2.
                context.chain(m_modifyProjectFirstUsableRevisionOperation, modifyProjectFirstUsableRevisionArguments, null)
                    .addArgument(ArgumentName.projectName, args.getProjectName())
                    .addArgument(ArgumentName.firstUsableRevision, ((trackedInArgs != null && trackedInArgs) ? -1 : -2))
                    .performAndThrow();

                // This branch relies on an existing project and an explicit flag; both are only
                // asserted here.
                assert project != null;

                // Reloads the project after the chained operation, then stores the requested flag.
                // performInner inverts it again before calling updateTracked, so the helper always
                // sees a transition.
                m_dao.refresh(project);
                assert trackedInArgs != null;
                project.setTracked(trackedInArgs);

                if (log.isDebugEnabled()) {
                    log.debug("Doing core CreateOrModifyProjectOperation.performInner(...) work...");
                }

                performInner(context, project, trackedInArgs);
            }
        }
    }

    @Override
    public void post(@NotNull OperationContext<CreateOrModifyProjectArguments, Project> context) throws InterruptedException {
        // Blocks on this named lock point before the validation step runs.
        m_namedLockFactory.block("CreateOrModifyProjectOperation_post_beforeValidate");

        // Does nothing unless perform set the per-thread marker on this thread.
        handleTrackedFlagValidationRequired(
            context,
            m_databaseConfiguration,
            m_contextFactory,
            m_modifyProjectFirstUsableRevisionOperation,
            m_repropagateTrackedFlagOperation,
            m_validateProjectTrackedFlagPropagationSerializableOperation
        );

        super.post(context);
    }

    // Applies only the arguments that were supplied; a null argument leaves that attribute
    // unchanged. A null project is created from the project name first.
    protected void performInner(
            @NotNull OperationContext<CreateOrModifyProjectArguments, Project> context,
            @Nullable Project project,
            @Nullable Boolean tracked
    ) throws InterruptedException {
        CreateOrModifyProjectArguments args = context.getArguments();
        String name = args.getProjectName();
        if (project == null) {
            project = m_projectFactory.create(name);
        }
        String newName = args.getNewName();
        // A null or empty new name skips renaming.
        if (!StringUtil.isEmpty(newName)) {
            assert newName != null;
            m_projectFactory.rename(context, project, newName);
        }
        String description = args.getDescription();
        if (description != null) {
            project.setDescription(description);
        }
        String credentialName = args.getCredentialName();
        if (credentialName != null) {
            handleImpersonationCredential(context, credentialName, project);
        }
        String workspaceName = args.getWorkspaceName();
        if (workspaceName != null) {
            project.setWorkspaceName(workspaceName);
        }
        String resourceName = args.getResourceName();
        if (resourceName != null) {
            project.setResourceName(resourceName);
        }
        // Runs when a flag was given and either validation is pending or the value differs. For
        // example, tracked=false on a tracked project sets the flag back to true, then
        // updateTracked(project, false) performs the change and its propagation.
        if (
                (tracked != null) &&
                    (
                        s_trackedFlagValidationRequired.get() ||
                        (tracked != project.isTracked())
                    )
        ) {
            // Restore the original tracking value, then let the
            // trackable helper update the project and handle the
            // propagation.
            project.setTracked(!tracked);
            m_trackableHelper.updateTracked(project, tracked);
            // Blocks on this named lock point once the tracking update has been applied.
            m_namedLockFactory.block("CreateOrModifyProjectOperation_performInner_afterUpdateTracked");
        }
        // The outcome is the created or modified project, whichever path above led here.
        context.setOutcome(new SuccessWithResult<Project>(project));
    }

    // Returns true only when the setting value equals adminOnly exactly. Any other value,
    // including null, lets the tracking flag change without the admin check.
    public boolean isTrackingFlagChangeAllowedForAdminsOnly() {
        String value = m_settings.get(EcSettings.allowEnablingDisablingChangeTrackingAtProjectLevel);

        if ("adminOnly".equals(value)) {
            return true;
        }

        return false;
    }

    /**
     * @param context
     *     Incoming operation context that may have changed the change
     *     tracking flag for a project
     * @param databaseConfiguration
     *     Database configuration
     * @param contextFactory
     *     Context factory, used to create the arguments of the chained
     *     operations.
     * @param modifyProjectFirstUsableRevisionOperation
     *     Operation reference that modifies project.firstUsableRevision.
     * @param repropagateTrackedFlagOperation
     *     Operation reference that propagates the project.tracked
     *     project state.
     * @param validateProjectTrackedFlagPropagationSerializableOperation
     *     Operation reference that validates the propagation of the
     *     project.tracked project state.
     * @throws InterruptedException
     *     If a chained operation is interrupted.
     */
    public static void handleTrackedFlagValidationRequired(
        @NotNull OperationContext<? extends ProjectArguments, ?> context,
        @NotNull DatabaseConfiguration databaseConfiguration,
        @NotNull ContextFactory contextFactory,
        @NotNull Operation<ModifyProjectFirstUsableRevisionArguments, ?> modifyProjectFirstUsableRevisionOperation,
        @NotNull Operation<ProjectArguments, ?> repropagateTrackedFlagOperation,
        @NotNull Operation<ProjectArguments, ?> validateProjectTrackedFlagPropagationSerializableOperation
    ) throws InterruptedException {
        if (s_trackedFlagValidationRequired.get()) {
            // Stays true unless repropagation is chained, so the finally block clears the marker
            // on success and on exceptions alike.
            boolean clearFlag = true;
            try {
                final ProjectArguments args = context.getArguments();

                // The marker is only ever set on the Oracle path in perform, which this assertion
                // checks.
                assert databaseConfiguration.getType() == DatabaseType.oracle;

                if (log.isDebugEnabled()) {
                    log.debug(
                        "Calling ValidateProjectTrackedFlagPropagationSerializableOperation('" +
                            args.getProjectName() + "')..."
                    );
                }

                ProjectArguments projectArguments = contextFactory.createArguments(
                    ProjectArguments.class,
                    new HashValueMap(),
                    false
                );

                OperationContext<ProjectArguments, ?> validateProjectTrackedFlagPropagationSerializableContext =
                    context.chain(validateProjectTrackedFlagPropagationSerializableOperation, projectArguments, null)
                    .addArgument(ArgumentName.projectName, args.getProjectName());

                validateProjectTrackedFlagPropagationSerializableContext.performAndThrow();

                // The validation result becomes validatedRevision only when it is a non-negative
                // Integer. A missing outcome, a null result or a negative value all leave -1. For
                // example, a result of 42 leads to setting first usable revision 42, while -3
                // leads to repropagation.
                Outcome<?> outcome10 = validateProjectTrackedFlagPropagationSerializableContext.getOutcome();

                Object result = null;
                if (outcome10 != null) {
                    result = outcome10.getResult();
                }
                int validatedRevision = -1;
                if (result != null) {
                    assert result instanceof Integer;
                    if ((Integer) result >= 0) {
                        validatedRevision = (Integer) result;
                    }
                }

                // A value of -1 means the propagation was not found valid.
                if (validatedRevision == -1) {
                    // Propagation state was not found to be valid, so
                    // the tracked flag is propagated again.

                    if (log.isDebugEnabled()) {
                        log.debug("Calling RepropagateTrackedFlagOperation('" + args.getProjectName() + "')...");
                    }

                    projectArguments = contextFactory.createArguments(
                        ProjectArguments.class,
                        new HashValueMap(),
                        false);

                    OperationContext<ProjectArguments, ?> repropagateTrackedFlagContext =
                        context.chain(repropagateTrackedFlagOperation, projectArguments, null)
                        .addArgument(ArgumentName.projectName, args.getProjectName());

                    // Cleared before the chained call, so the marker stays set on this thread
                    // whether the repropagation succeeds or throws.
                    clearFlag = false;

                    repropagateTrackedFlagContext.performAndThrow();
                }

                else if (validatedRevision > -1) {
                    if (log.isDebugEnabled()) {
                        log.debug(
                            "Calling ModifyProjectFirstUsableRevisionArguments('" +
                                args.getProjectName() + "', " + validatedRevision +
                                ")..."
                        );
                    }
                    final ModifyProjectFirstUsableRevisionArguments modifyProjectFirstUsableRevisionArguments =
                        contextFactory.createArguments(
                            ModifyProjectFirstUsableRevisionArguments.class,
                            new HashValueMap(),
                            false
                        );
                    context.chain(modifyProjectFirstUsableRevisionOperation, modifyProjectFirstUsableRevisionArguments, null)
                        .addArgument(ArgumentName.projectName, args.getProjectName())
                        .addArgument(ArgumentName.firstUsableRevision, validatedRevision)
                        .performAndThrow();
                }
            }

            finally {
                // Runs after every validation attempt, including a failed one, unless
                // repropagation was chained.
                if (clearFlag) {
                    s_trackedFlagValidationRequired.set(false);
                    if (log.isDebugEnabled()) {
                        log.debug("Cleared s_trackedFlagValidationRequired");
                    }
                }
            }
        }
    }

    @Override
    public @NotNull String getLabel(@NotNull OperationContext context) {
        // Simply returns the superclass label.
        return super.getLabel(context);
    }
}
