/*
 * Resolves an entity, given its type and id, to a path result. One overload takes the type by name
 * and the other takes the type object, and either lookup may be interrupted.
 */
package com.ralvibex.commander.api;

import com.ralvibex.domain.EntityPathResult;
import com.ralvibex.persistence.EntityType;

import java.util.UUID;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EntityHelper {
    @Nullable
    EntityPathResult getEntityPath(@NotNull @NonNls String entityType,
                                   @NotNull UUID id)
            throws InterruptedException;

    @Nullable
    EntityPathResult getEntityPath(@NotNull EntityType entityType,
                                   @NotNull UUID id)
            throws InterruptedException;
}
