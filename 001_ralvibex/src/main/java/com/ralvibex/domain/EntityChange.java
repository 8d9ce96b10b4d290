package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A recorded change of one tracked object in one revision. A change of an object's container
 * points at the change of the object it was made for, its descendant change.
 */
public interface EntityChange extends Entity {
    @NotNull
    EntityReference getEntityReference();

    @NotNull
    ChangeHistoryRevision getChangeHistoryRevision();

    @Nullable
    EntityChange getDescendantChange();

    /**
     * The object's path before the change, null for a new object.
     */
    @Nullable
    PooledString getBeforePath();

    /**
     * The object's path after the change, null for a deleted object.
     */
    @Nullable
    PooledString getAfterPath();

    /**
     * The names of the changed properties, separated by commas.
     */
    @Nullable
    PooledString getModifiedColumnNames();
}
