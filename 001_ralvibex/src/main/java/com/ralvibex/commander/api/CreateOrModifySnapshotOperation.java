/*
 * Creates or updates a snapshot, and getMode() chooses which. In create mode it loads the
 * application, refuses a name already used there, and has the snapshot factory make the snapshot.
 * In update mode it loads the existing snapshot. In both modes it then applies a rename, a
 * description and component versions only when they are given, and returns the snapshot as the
 * outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.SnapshotFactory;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Snapshot;
import com.ralvibex.errors.EcException;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a snapshot of an application as it is now, or changes one: its name, description and
 * the versions of the components it deploys.
 *
 * @see CreateOrModifySnapshotArguments
 */
@DslMapping(method = "snapshot", positionalArguments = "snapshotName")
@RestMappings({
    @RestMapping(method = HttpMethod.POST, value = "/projects/{projectName}/applications/{applicationName}/snapshots"),
    @RestMapping(method = HttpMethod.PUT,
        value = "/projects/{projectName}/applications/{applicationName}/snapshots/{snapshotName}")
})
@Permissions({
    // Create needs modify on the owning application; update needs modify on the snapshot itself.
    @Permission(privilege = Privilege.modify, type = Application.class, modes = CrudMode.CREATE),
    @Permission(privilege = Privilege.modify, type = Snapshot.class, modes = CrudMode.UPDATE)})
@Apis({
    @Api(description = "Creates a new snapshot of an application.", mode = CrudMode.CREATE),
    @Api(description = "Modifies an existing snapshot.", mode = CrudMode.UPDATE)
})
public class CreateOrModifySnapshotOperation extends AbstractSnapshotOperation<CreateOrModifySnapshotArguments, Snapshot> {
    // Every snapshot lookup and change in perform goes through this factory: findByName, create,
    // rename and setComponentVersions.
    @Lazywired
    private SnapshotFactory m_snapshotFactory;

    public CreateOrModifySnapshotOperation() {
        super(CreateOrModifySnapshotArguments.class);
    }

    /**
     * @throws EcException when a snapshot to create exists, or one to change does not
     */
    @Override
    public void perform(@NotNull OperationContext<CreateOrModifySnapshotArguments, Snapshot> context)
        throws InterruptedException {
        super.perform(context);
        CreateOrModifySnapshotArguments args = context.getArguments();

        Snapshot snapshot;
        if (getMode() == CrudMode.CREATE) {
            Application application = m_entityLocator.loadRequired(context, Type.application);
            // Names are unique within one application; on a clash, the error's location points at
            // the snapshotName argument.
            if (m_snapshotFactory.findByName(application, args.getSnapshotName()) != null) {
                throw EcException.code(Type.snapshot.getDuplicateCode())
                    .location(context.getArgumentSource(ArgumentName.snapshotName))
                    .message("Snapshot '%s' already exists in application '%s'", args.getSnapshotName(), application.getName())
                    .build();
            }
            snapshot = m_snapshotFactory.create(context, application, args.getSnapshotName());
        } else {
            // In update mode the snapshot is located from the context alone, so the application is
            // not loaded separately.
            snapshot = m_entityLocator.loadRequired(context);
        }

        // A null or empty new name keeps the current name; renaming goes through the factory, not
        // a setter on the snapshot.
        if (!StringUtil.isEmpty(args.getNewName())) {
            m_snapshotFactory.rename(context, snapshot, args.getNewName());
        }
        // Only null means "unchanged": an empty string is still set, so it clears the description.
        if (args.getDescription() != null) {
            snapshot.setDescription(args.getDescription());
        }
        // A new snapshot always gets its sheet of component versions, which runProcess reads.
        if (args.getComponentVersions() != null || getMode() == CrudMode.CREATE) {
            // On create with no versions given, nullToEmpty turns null into an empty map, so a
            // sheet is still set; on update, a null map skips this step.
            m_snapshotFactory.setComponentVersions(snapshot, CollectionUtil.nullToEmpty(args.getComponentVersions()));
        }
        context.setOutcome(new SuccessWithResult<>(snapshot));
    }
}
