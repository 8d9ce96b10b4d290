package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * An entity deleted in the background: it is marked first, and the background deleter removes it.
 */
public interface BackgroundDeletable extends Entity {
    /**
     * Whether the entity waits for the background deleter.
     */
    boolean isMarkedForDelete();

    /**
     * @param deleted 1 to mark the entity for the background deleter, null to unmark it
     */
    void setDeleted(@Nullable Byte deleted);
}
