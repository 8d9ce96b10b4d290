/*
 * Holds an entity's type name and id as two plain columns that can be embedded in another table,
 * and prints them as an object id such as "project-" followed by the UUID. Equality and hashing
 * use both values, so references to the same entity compare equal.
 */
package com.ralvibex.domain;

import com.ralvibex.persistence.EntityType;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.jetbrains.annotations.NotNull;

/**
 * A pointer to an entity by type name and id, storable as part of another entity.
 */
@Embeddable
public class EntityReference implements Serializable {
    /**
     * The type name must fit in 64 characters.
     */
    @Column(name = "entity_type", length = 64)
    private String type;
    @Column(name = "entity_id")
    private UUID id;

    /**
     * Used by the persistence provider only; it leaves both fields null until they are loaded.
     */
    protected EntityReference() {
    }

    public EntityReference(@NotNull EntityType type, @NotNull UUID id) {
        this.type = type.getName();
        this.id = id;
    }

    public EntityReference(@NotNull Entity entity) {
        // Fails with a NullPointerException when the entity has no id yet, so only saved entities
        // can be referenced.
        this(entity.getEntityType(), Objects.requireNonNull(entity.getId()));
    }

    @NotNull
    public static EntityReference to(@NotNull Entity entity) {
        return new EntityReference(entity);
    }

    @NotNull
    public String getType() {
        return type;
    }

    @NotNull
    public UUID getId() {
        return id;
    }

    /**
     * The id clients see, such as "project-1b4e...".
     */
    @NotNull
    public String getObjectId() {
        return type + "-" + id;
    }

    @Override
    public boolean equals(Object other) {
        // Two references are equal only when both the type name and the id match.
        return other instanceof EntityReference && type.equals(((EntityReference) other).type)
                && id.equals(((EntityReference) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id);
    }

    @Override
    public String toString() {
        return getObjectId();
    }
}
