package com.ralvibex.persistence;

import com.ralvibex.domain.Entity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Names one entity: its type, its name or id, and the specifier of its container.
 */
public interface EntitySpecifier {
    @NotNull
    EntityType getType();

    /**
     * The name (a String) or id (a UUID) of the entity, or an entity itself.
     */
    @Nullable
    Object getValue();

    /**
     * The argument the value came from, for error reports.
     */
    @NotNull
    String getSource();

    @Nullable
    EntitySpecifier getParent();

    /**
     * The entity once it has been loaded.
     */
    @Nullable
    Entity getEntity();

    void cacheEntity(@Nullable Entity entity);
}
