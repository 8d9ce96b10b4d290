/*
 * Serves a read-only lookup of one snapshot under a project and application path. `perform` first
 * runs the inherited steps and loads the snapshot through the entity locator. It then finds the
 * application whose revision id matches the snapshot's current revision UUID and fetches that
 * application's own revision. That revision replaces the one on the snapshot before the snapshot
 * is set as the successful outcome. The two lazily wired factories are used only for this revision
 * swap.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.commander.dao.EntityRevisionFactory;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.EntityRevision;
import com.ralvibex.domain.Snapshot;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * Get a snapshot by name.
 *
 */
@Api(
        description = "Find a snapshot by name.",
        mode = CrudMode.READ)
@Permission(privilege = Privilege.read, type = Snapshot.class)
@RestMapping("/projects/{projectName}/applications/{applicationName}/snapshots/{snapshotName}")
public class GetSnapshotOperation extends AbstractSnapshotOperation<SnapshotArguments, Snapshot> {
    @Lazywired
    ApplicationFactory m_applicationFactory;
    @Lazywired
    private EntityRevisionFactory m_entityRevisionFactory;

    public GetSnapshotOperation() {
        super(SnapshotArguments.class);
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<SnapshotArguments, Snapshot> context) throws InterruptedException {
        super.perform(context);

        Snapshot snapshot = m_entityLocator.loadRequired(context);

        //use the entity revision of the parent application for the snapshot
        Application app = m_applicationFactory.findByRevisionId(snapshot.getEntityRevision().getUUID());
        // The application was found through the snapshot's existing revision UUID, so that lookup
        // must run before `setEntityRevision` overwrites the value it keys on.
        EntityRevision revision = m_entityRevisionFactory.findById(app.getRevisionId());
        snapshot.setEntityRevision(revision);

        // No view class is passed here, unlike the list operations that request the details view.
        context.setOutcome(new SuccessWithResult(snapshot));
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        // Adds nothing to the inherited label; it only delegates.
        return super.getLabel(context);
    }
}
