package com.ralvibex.domain;

import org.hibernate.envers.AuditReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helps record the changes of tracked objects.
 */
public interface ChangeTrackingHelper {
    /**
     * The reader of the recorded revisions, in the current transaction.
     */
    @Nullable
    AuditReader getAuditReader();

    /**
     * Writes, of the changes the current transaction records, only the entity changes of the
     * object: its objects' states are recorded, but not as changes of their own (as a copy of a
     * large tracked project is recorded).
     */
    void suppressEntityChangesExceptFor(@NotNull EntityReference reference);

    /**
     * Starts recording the changes of the project's objects: the project, and with propagate each
     * trackable object in it, becomes tracked, and the current state of each object is recorded as
     * the start of its history.
     */
    void handleAuditingEnabled(@NotNull Project project, boolean propagate);

    /**
     * Stops recording the changes of the project's objects: the project, and with propagate each
     * trackable object in it, is no longer tracked.
     */
    void handleAuditingDisabled(@NotNull Project project, boolean propagate);
}
