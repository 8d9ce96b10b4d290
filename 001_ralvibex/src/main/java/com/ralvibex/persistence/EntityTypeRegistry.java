package com.ralvibex.persistence;

import com.ralvibex.commander.Type;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds entity types by name, by class and by the interfaces their classes implement.
 */
public final class EntityTypeRegistry {
    private EntityTypeRegistry() {
    }

    /**
     * The type of that name, or null for a name no type has.
     */
    @Nullable
    public static EntityType fromName(@Nullable String name) {
        if (name == null) {
            return null;
        }
        try {
            return Type.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The type of an entity, of an entity specifier or reference, or of an entity class; null for a
     * class no type maps.
     */
    @Nullable
    public static EntityType typeOf(@NotNull Object entityOrClass) {
        if (entityOrClass instanceof Entity) {
            return ((Entity) entityOrClass).getEntityType();
        }
        if (entityOrClass instanceof EntitySpecifier) {
            return ((EntitySpecifier) entityOrClass).getType();
        }
        if (entityOrClass instanceof EntityReference) {
            return fromName(((EntityReference) entityOrClass).getType());
        }
        for (EntityType type : allTypes()) {
            for (Class<?> implementation : type.getImplementationClasses()) {
                if (implementation.equals(entityOrClass)) {
                    return type;
                }
            }
        }
        return null;
    }

    @NotNull
    public static Collection<EntityType> allTypes() {
        return Arrays.asList(Type.values());
    }

    /**
     * The types with a mapped class that is a kind of the given class or interface.
     */
    @NotNull
    public static Collection<EntityType> assignableFrom(@NotNull Class<?> base) {
        List<EntityType> types = new ArrayList<>();
        for (EntityType type : allTypes()) {
            for (Class<?> implementation : type.getImplementationClasses()) {
                if (base.isAssignableFrom(implementation)) {
                    types.add(type);
                    break;
                }
            }
        }
        return types;
    }
}
