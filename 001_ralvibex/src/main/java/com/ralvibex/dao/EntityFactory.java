package com.ralvibex.dao;

import com.ralvibex.context.Context;
import com.ralvibex.domain.BackgroundDeletable;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Named;
import com.ralvibex.persistence.EntityType;

import java.util.Collection;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the entities of one type.
 */
public interface EntityFactory<T extends Entity> {
    @NotNull
    EntityType getType();

    @Nullable
    T findById(@NotNull UUID id);

    @NotNull
    ResultsIterator<T> findAll();

    /**
     * The ids of all the objects of the type.
     */
    @NotNull
    default ResultsIterator<UUID> findAllIds() {
        ResultsIterator<T> all = findAll();
        return new ResultsIterator<UUID>() {
            @Override
            public boolean hasNext() {
                return all.hasNext();
            }

            @Override
            public UUID next() {
                return all.next().getId();
            }

            @Override
            public void close() {
                all.close();
            }
        };
    }

    /**
     * Deletes every object of the type, with what each holds.
     *
     * @return how many there were
     */
    int deleteAll();

    /**
     * Deletes the objects of the type marked for deletion; a type whose objects are never marked
     * has none.
     *
     * @return whether there were any
     */
    default boolean processDeletedObjects(@NotNull Context<?> context) {
        return false;
    }

    /**
     * The entity the value names within the container: by id when the value is a UUID, else by
     * name.
     *
     * @param container the container entity, or null for a top-level type
     */
    @Nullable
    T find(@Nullable Entity container, @NotNull Object value);

    /**
     * The entity that holds this one, or null for a top-level entity.
     */
    @Nullable
    Entity getContainer(@NotNull T entity);

    /**
     * The entity whose access control list this one's inherits from: its container, else its
     * type's system object, else (for a system object) "server"; null for "server" itself.
     */
    @Nullable
    Entity getAclGraphParent(@NotNull T entity);

    /**
     * The name the entity is shown by: its name, or its id when it has none.
     */
    @NotNull
    default String getName(@NotNull T entity) {
        return entity instanceof Named ? ((Named) entity).getName() : String.valueOf(entity.getId());
    }

    /**
     * Marks the entities of the ids for the background deleter; the type's entities must be
     * {@link BackgroundDeletable}.
     */
    default void markForDelete(@NotNull Context<?> context, @NotNull Collection<UUID> ids) {
        for (UUID id : ids) {
            T entity = findById(id);
            if (entity != null) {
                ((BackgroundDeletable) entity).setDeleted((byte) 1);
            }
        }
    }
}
