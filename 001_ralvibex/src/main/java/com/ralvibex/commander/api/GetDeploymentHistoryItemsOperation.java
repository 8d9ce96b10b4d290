/*
 * Reads deployment history items in a read-only operation, narrowed by whichever of environment,
 * application, snapshot and process the arguments name. validateArguments rejects a snapshot or
 * process name given without an application name. perform loads each named entity and leaves the
 * others null. It then hands all four, plus the latest flag, to
 * DeploymentHistoryItemFactory.findByKeys. The collection that call returns becomes the outcome,
 * rendered with the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.DeploymentHistoryItemFactory;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.DeploymentHistoryItem;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.Snapshot;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve all deployment history items for a given environment", mode = CrudMode.READ)
@Permission(privilege = Privilege.read, modes = CrudMode.READ, type = Environment.class)
@RestMapping(
        value = "/projects/{projectName}/environments/{environmentName}/deploymentHistoryItems",
        resource = "deploymentHistoryItem"
)
public class GetDeploymentHistoryItemsOperation extends EntityCrudSupport<DeploymentHistoryItemArguments, Collection<DeploymentHistoryItem>> {

    /**
     * Queried once at the end of perform, and passed null for every filter the caller did not
     * name.
     */
    @Lazywired
    private DeploymentHistoryItemFactory m_deploymentHistoryItemFactory;

    public GetDeploymentHistoryItemsOperation() {
        super(DeploymentHistoryItemArguments.class);
        setMode(CrudMode.READ);
    }

    /**
     * Runs the parent step first, then resolves only the entities whose names are present, so an
     * absent name means no filter for that key rather than a failed lookup.
     */
    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<DeploymentHistoryItemArguments, Collection<DeploymentHistoryItem>> context)
            throws InterruptedException {
        super.perform(context);

        DeploymentHistoryItemArguments args = context.getArguments();

        Environment environment = null;
        if (args.getEnvironmentName() != null) {
            environment = m_entityLocator.loadRequired(context, Type.environment);
        }

        // Snapshot and process are looked up only inside the application branch. validateArguments
        // refuses either one without an application name, so this nesting drops nothing once that
        // check has run.
        Snapshot snapshot = null;
        com.ralvibex.domain.Process process = null;
        Application application = null;
        if (args.getApplicationName() != null) {
            application = m_entityLocator.loadRequired(context, Type.application);

            if (args.getSnapshotName() != null) {
                snapshot = m_entityLocator.loadRequired(context, Type.snapshot);
            }

            // The process is addressed by a specifier built from the project, application and
            // process names rather than from the context alone. For project P, application A and
            // process deploy, it names process deploy under application A under project P.
            if (args.getProcessName() != null) {
                // "/projects/projectName/applications/applicationName/processes/processName"
                process = m_entityLocator.loadRequired(
                        context,
                        Type.process.specifier(
                                Type.application.specifier(
                                        Type.project.specifier(args.getProjectName()),
                                        args.getApplicationName()
                                ),
                                args.getProcessName()
                        )
                );
            }
        }

        // Filters that were not loaded stay null here. For a request naming only an environment
        // and an application, process and snapshot are both passed as null.
        Collection<DeploymentHistoryItem> result = m_deploymentHistoryItemFactory.findByKeys(
                environment,
                application,
                process,
                snapshot,
                args.getLatest()
        );

        context.setOutcome(new SuccessWithResult(result, InfosetViews.Details.class));
    }

    /**
     * The parent checks run first. The snapshot check then precedes the process check, so a
     * request naming both without an application reports the snapshot argument.
     */
    @Override
    public void validateArguments(@NotNull OperationContext<DeploymentHistoryItemArguments, Collection<DeploymentHistoryItem>> context)
            throws InterruptedException {
        super.validateArguments(context);

        DeploymentHistoryItemArguments args = context.getArguments();

        if (args.getSnapshotName() != null && args.getApplicationName() == null) {
            throw EcException.code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.snapshotName))
                    .message("Application name must be specified for the snapshot")
                    .build();
        }

        if (args.getProcessName() != null && args.getApplicationName() == null) {
            throw EcException.code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.processName))
                    .message("Application name must be specified for the process")
                    .build();
        }
    }
}
