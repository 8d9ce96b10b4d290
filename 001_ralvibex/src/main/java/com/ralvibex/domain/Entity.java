package com.ralvibex.domain;

import com.ralvibex.persistence.EntityType;
import com.ralvibex.commander.Type;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A persistent object, identified by a UUID.
 */
public interface Entity {
    /**
     * The type of objects whose type is not known.
     */
    EntityType UNKNOWN = Type.unknown;

    @Nullable
    UUID getId();

    /**
     * The same as {@link #getId()}.
     */
    @Nullable
    UUID getUUID();

    @NotNull
    EntityType getEntityType();

    boolean hasId();
}
