/*
 * Adds or updates an application entry in a release's deployer. perform loads the release and, if
 * it has no deployer, creates one and links it to the release. It resolves the application either
 * from a named snapshot's revision or directly, and checks that any named process exists on it. It
 * then finds or creates the deployer application under mode-specific existence rules. Snapshot and
 * process names are copied, with "null" in any case meaning clear. Finally the order index is
 * applied when given, and the entry's 1-based list position is stored before it becomes the
 * result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Deployer;
import com.ralvibex.domain.DeployerApplication;
import com.ralvibex.domain.Release;
import com.ralvibex.domain.Snapshot;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Apis({@Api(mode = CrudMode.CREATE, description = "Adds deployer application to the specified release."),
        @Api(mode = CrudMode.UPDATE, description = "Modifies deployer application associated with a release.")})
@DslMapping(method = "deployerApplication", positionalArguments = "applicationName")
@RestMappings({@RestMapping(method = HttpMethod.POST, value = "/projects/{projectName}/releases/{releaseName}/deployerApplications"),
        @RestMapping(method = HttpMethod.PUT, value = "/projects/{projectName}/releases/{releaseName}/deployerApplications/{applicationName}")})
@Permission(privilege = Privilege.modify, type = Release.class, modes = {CrudMode.CREATE, CrudMode.UPDATE})
public class CreateOrModifyDeployerApplicationOperation extends AbstractDeployerApplicationOperation<CreateOrModifyDeployerApplicationArguments, DeployerApplication> {
    public CreateOrModifyDeployerApplicationOperation() {
        super(CreateOrModifyDeployerApplicationArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyDeployerApplicationArguments, DeployerApplication> context) throws InterruptedException {
        super.perform(context);

        CreateOrModifyDeployerApplicationArguments args = context.getArguments();
        Release release = loadRelease(context);
        Deployer deployer = release.getDeployer();
        // A new deployer is linked in both directions, so later calls to release.getDeployer() and
        // deployer.getRelease() see each other.
        if (deployer == null) {
            deployer = m_deployerFactory.create(release.getProject(), null);
            release.setDeployer(deployer);
            deployer.setRelease(release);
        }
        // telling intellij that deployer is not null
        assert deployer != null;

        // Resolved first because the process check below looks up the process on this application,
        // which may be a snapshot revision.
        Application application = loadSnapshotApplication(context);

        String processName = args.getProcessName();
        // The returned process is ignored; the call matters only because it throws NoSuchProcess
        // when the name is missing. Null or "null"/"NULL" skip the check.
        if (processName != null && !isClearArgument(processName)) {
            loadApplicationProcess(context, application);
        }

        // In UPDATE mode a missing entry has already thrown inside loadDeployerApplication, so
        // this creation branch is not reached there.
        DeployerApplication deployerApplication = loadDeployerApplication(deployer, application);
        if (deployerApplication == null) {
            deployerApplication = m_deployerApplicationFactory.create(deployer, application);
        }
        updateDeployerApplicatonProperties(deployerApplication, args);

        // update deployer application order
        if (args.getOrderIndex() != null) {
            m_deployerApplicationFactory.setOrderIndex(deployer, deployerApplication, args.getOrderIndex());
        }

        // store the resulting position (from 1) as the application order index
        int updatedOrderIndex = deployer.getDeployerApplications().indexOf(deployerApplication) + 1;
        deployerApplication.setApplicationOrderIndex(updatedOrderIndex);

        context.setOutcome(new SuccessWithResult<>(deployerApplication));
    }

    // Enforces existence by mode. UPDATE needs an existing entry or throws
    // NoSuchDeployerApplication. CREATE needs none or throws DuplicateDeployerApplicationName.
    // Both messages name the application's project.
    @Override
    @Nullable
    protected DeployerApplication loadDeployerApplication(@NotNull Deployer deployer, @NotNull Application application) throws InterruptedException {
        DeployerApplication deployerApplication = m_deployerApplicationFactory.findByApplication(deployer, application);
        CrudMode mode = getMode();
        if ((mode == CrudMode.UPDATE) && deployerApplication == null) {
            throw EcException.code(ErrorCodes.NoSuchDeployerApplication)
                    .message("No such application '%s' in project '%s'", application.getName(), application.getProject().getName())
                    .build();
        }
        if ((mode == CrudMode.CREATE) && deployerApplication != null) {
            throw EcException.code(ErrorCodes.DuplicateDeployerApplicationName)
                    .message("Duplicate application '%s' in release '%s'", application.getName(), application.getProject().getName())
                    .build();
        }
        return deployerApplication;
    }

    // Looks up the process by name on the given application and returns it when found. On a miss,
    // the error wording depends on getRevisionId(): null gives the plain application message,
    // otherwise the message also names the snapshot from the arguments.
    @NotNull
    com.ralvibex.domain.Process loadApplicationProcess(@NotNull OperationContext<CreateOrModifyDeployerApplicationArguments, ?> context, @NotNull Application application) throws InterruptedException {
        CreateOrModifyDeployerApplicationArguments args = context.getArguments();
        String processName = args.getProcessName();
        com.ralvibex.domain.Process applicationProcess = application.getProcess(processName);
        if (applicationProcess == null) {
            String appProjectName = application.getProject().getName();
            if (application.getRevisionId() == null) {
                throw EcException.code(ErrorCodes.NoSuchProcess)
                        .message("No such process '%s' in application '%s' of project '%s'.", processName, application.getName(), appProjectName)
                        .build();
            }
            throw EcException.code(ErrorCodes.NoSuchProcess).message("No such process '%s' in snapshot '%s' of application '%s' of project '%s'.",
                            processName, args.getSnapshotName(), application.getName(), appProjectName)
                    .build();
        }
        return applicationProcess;
    }

    // With a real snapshot name, builds a nested project, application and snapshot specifier and
    // loads the snapshot, which must exist. The application is then found by that snapshot's
    // entity revision UUID. Without a snapshot name, or with "null", it falls back to the base
    // loadApplication.
    @NotNull
    private Application loadSnapshotApplication(@NotNull OperationContext<CreateOrModifyDeployerApplicationArguments, ?> context) throws InterruptedException {
        CreateOrModifyDeployerApplicationArguments args = context.getArguments();

        String applicationProjectName = getApplicationProjectName(args);
        String snapshotName = args.getSnapshotName();
        Application application = null;
        if (snapshotName != null && !isClearArgument(snapshotName)) {
            Snapshot snapshot = m_entityLocator.loadRequired(context,
                    Type.snapshot.specifier(
                            Type.application.specifier(Type.project.specifier(applicationProjectName),
                                    args.getApplicationName()),
                            snapshotName));
            UUID revisionId = snapshot.getEntityRevision().getUUID();
            application = m_applicationFactory.findByRevisionId(revisionId);
        } else {
            application = loadApplication(context);
        }

        return application;
    }

    // The application project name is copied only in UPDATE mode and only when non-null; unlike
    // the two names above, "null" has no clearing meaning for it.
    private void updateDeployerApplicatonProperties(@NotNull DeployerApplication deployerApp, @NotNull CreateOrModifyDeployerApplicationArguments args) {
        setArgValue(args, ArgumentName.snapshotName, deployerApp::setSnapshotName);
        setArgValue(args, ArgumentName.processName, deployerApp::setProcessName);

        if (getMode() == CrudMode.UPDATE) {
            String appProjectName = args.getApplicationProjectName();
            if (appProjectName != null) {
                deployerApp.setApplicationProjectName(appProjectName);
            }
        }
    }

    // Reads by argument name rather than through typed getters. A null value leaves the property
    // untouched, "null" in any case sets it to null, and anything else is set as given. For
    // example, "NULL" calls the setter with null, and "snap1" calls it with "snap1".
    private void setArgValue(Arguments args, ArgumentName argName, Consumer<String> propertySetter) {
        String val = args.get(argName);
        if (val == null) {
            return;
        }

        if (isClearArgument(val)) {
            val = null;
        }
        propertySetter.accept(val);
    }

    // Commons-lang equalsIgnoreCase returns false for a null input, so an absent value is never
    // treated as a clear request.
    private static boolean isClearArgument(String argValue) {
        return StringUtils.equalsIgnoreCase(argValue, "null");
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext operationContext) {
        return super.getLabel(operationContext);
    }
}
