/*
 * Lists every snapshot of one application as a read-only operation. The constructor hands
 * `ApplicationArguments` and the snapshot type's containers to the CRUD support base. `perform`
 * loads the application, drains the factory's result iterator into a list, and returns that list
 * rendered with the details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Snapshot;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * List all snapshots in an application.
 *
 */
@Api(
        description = "Retrieve all snapshots in an application.",
        mode = CrudMode.READ)
@RestMapping(value = "/projects/{projectName}/applications/{applicationName}/snapshots", resource = "snapshot")
public class GetSnapshotsOperation extends EntityCrudSupport<ApplicationArguments, Collection<Snapshot>> {
    @Lazywired
    private ApplicationFactory m_applicationFactory;

    public GetSnapshotsOperation() {
        // The container types of the snapshot type are given to the base so it knows which parent
        // entities the path arguments can name.
        super(ApplicationArguments.class, Type.snapshot.getContainers());
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<ApplicationArguments, Collection<Snapshot>> context) throws
            InterruptedException {
        super.perform(context);

        Application application = m_entityLocator.loadRequired(context);
        Collection<Snapshot> result = new ArrayList<>();
        // Try-with-resources closes the iterator even if iteration throws, and copying into a list
        // keeps the returned collection independent of the closed iterator.
        try (ResultsIterator<Snapshot> snapshots = m_applicationFactory.findSnapshots(context, application)) {
            for (Snapshot snapshot : snapshots) {
                result.add(snapshot);
            }
        }

        // The details view is chosen for every snapshot in the result.
        context.setOutcome(new SuccessWithResult(result, InfosetViews.Details.class));
    }
}
