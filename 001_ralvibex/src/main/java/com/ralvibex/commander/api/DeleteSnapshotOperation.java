/*
 * Deletes a snapshot of an application over a REST DELETE, with modify privilege on the snapshot
 * declared. perform runs the base processing, loads the snapshot named by project, application and
 * snapshot name through the inherited locator, and passes it to SnapshotFactory for deletion. The
 * operation then reports success with no result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.SnapshotFactory;
import com.ralvibex.domain.Snapshot;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Delete a snapshot.
 * @ec.restPath /projects/{projectName}/applications/{applicationName}/snapshots/{snapshotName}
 */
@Api(
    description = "Deletes snapshot from an application.",
    mode = CrudMode.DELETE
)
@Permission(privilege = Privilege.modify, type = Snapshot.class)
@RestMapping(value = "/projects/{projectName}/applications/{applicationName}/snapshots/{snapshotName}", method = HttpMethod.DELETE)
public class DeleteSnapshotOperation extends AbstractSnapshotOperation<SnapshotArguments, Void> {

    @Lazywired
    private SnapshotFactory m_snapshotFactory;

    public DeleteSnapshotOperation() {
        super(SnapshotArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<SnapshotArguments, Void> context) throws InterruptedException {
        super.perform(context);
        // Uses load, not loadOptional, so a missing snapshot is passed to the factory unchecked or
        // handled by the locator.
        Snapshot snapshot = m_entityLocator.load(context);
        m_snapshotFactory.delete(snapshot);
        context.setOutcome(new SuccessWithoutResult());
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }

}
