package com.ralvibex.persistence;

import com.ralvibex.domain.Entity;

import org.jetbrains.annotations.NotNull;

/**
 * Looks up the mapped classes of entity types.
 */
public final class EntityUtil {
    private EntityUtil() {
    }

    /**
     * The first mapped class of the type of that name.
     *
     * @throws IllegalArgumentException when no type of that name has a mapped class
     */
    @NotNull
    public static Class<? extends Entity> getEntityImplementationClassByEntityName(@NotNull String name) {
        EntityType type = EntityTypeRegistry.fromName(name);
        if (type == null || type.getImplementationClasses().isEmpty()) {
            throw new IllegalArgumentException("No mapped entity type '" + name + "'");
        }
        return type.getImplementationClasses().get(0);
    }
}
