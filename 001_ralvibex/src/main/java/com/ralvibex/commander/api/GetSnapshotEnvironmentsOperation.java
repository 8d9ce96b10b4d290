/*
 * Returns the environments recorded for one snapshot and needs read privilege on Snapshot. perform
 * loads the snapshot named by the path arguments through the entity locator, asks SnapshotFactory
 * for its environments and returns that collection unchanged inside a read-only transaction.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.SnapshotFactory;
import com.ralvibex.domain.Snapshot;
import com.ralvibex.domain.SnapshotEnvironment;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Find a list of environments deployed on snapshot.",
        mode = CrudMode.READ
)
@Permission(
        privilege = Privilege.read,
        type = Snapshot.class
)
@RestMapping(resource = "snapshot", value = "/projects/{projectName}/applications/{applicationName}/snapshots/{snapshotName}/environments")
public class GetSnapshotEnvironmentsOperation
        extends AbstractSnapshotOperation<SnapshotArguments, Collection<SnapshotEnvironment>> {

    /**
     * Supplied by injection; it is the only source of the environment list.
     */
    @Lazywired
    private SnapshotFactory m_snapshotFactory;

    public GetSnapshotEnvironmentsOperation() {
        super(SnapshotArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<SnapshotArguments, Collection<SnapshotEnvironment>> context)
            throws InterruptedException {
        super.perform(context);

        // Loaded from the project, application and snapshot names carried in the arguments.
        Snapshot snapshot = m_entityLocator.loadRequired(context);
        Collection<SnapshotEnvironment> result = m_snapshotFactory.findSnapshotEnvironments(snapshot);
        context.setOutcome(new SuccessWithResult<>(result));
    }

    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
