/*
 * Serves as the base for snapshot operations and builds on the application operation support with
 * the snapshot entity type. getSnapshot finds a snapshot by nesting project, application and
 * snapshot names into one specifier and loading it through the entity locator.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.domain.Snapshot;
import com.ralvibex.operation.OperationContext;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract operation class for operations in the snapshot entity category.
 */
abstract class AbstractSnapshotOperation<A extends SnapshotArguments, R> extends AbstractApplicationOperation<A, R> {

    /**
     * Constructs a new AbstractSnapshotOperation.
     */
    protected AbstractSnapshotOperation() {
        super();
    }

    /**
     * Constructs a new AbstractSnapshotOperation.
     */
    protected AbstractSnapshotOperation(@NotNull Class<A> cls) {
        super(cls, Type.snapshot);
    }

    /**
     * The specifier is built inside out: project name first, then the application under it, then
     * the snapshot under that. The assert checks for a non-null result only when assertions are
     * enabled.
     */
    public Snapshot getSnapshot(OperationContext<CreateOrModifySnapshotArguments, Void> context) throws InterruptedException {
        CreateOrModifySnapshotArguments args = context.getArguments();
        Snapshot snapshot = m_entityLocator.load(context,
            Type.snapshot.specifier(Type.application.specifier(Type.project.specifier(args.getProjectName()),
                args.getApplicationName()), args.getSnapshotName()));
        assert snapshot != null;
        return snapshot;
    }
}
