package com.ralvibex.domain;

import com.ralvibex.dao.EntityDiff;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.ReflectionUtils;

/**
 * Compares the states of an entity at two revisions, property by property.
 */
public class EntityDiffProvider {
    /**
     * The properties whose values differ between the previous revision and the revision, each with
     * its value in the latest revision.
     */
    @NotNull
    public Collection<EntityDiff> getEntityDiff(@NotNull Entity previous, @NotNull Entity revision, @NotNull Entity latest)
            throws InterruptedException {
        Collection<EntityDiff> diffs = new ArrayList<>();
        ReflectionUtils.doWithFields(revision.getClass(), field -> {
            EntityDiff diff = getEntityDiff(previous, revision, latest, field.getName());
            if (!Objects.equals(diff.getOldValue(), diff.getNewValue())) {
                diffs.add(diff);
            }
        }, field -> !Modifier.isStatic(field.getModifiers()));
        return diffs;
    }

    /**
     * The property's value in the previous revision, in the revision and in the latest revision.
     */
    @NotNull
    public EntityDiff getEntityDiff(@NotNull Entity previous, @NotNull Entity revision, @NotNull Entity latest,
                                    @NotNull String column) {
        return EntityDiff.create(column, valueOf(previous, column), valueOf(revision, column), valueOf(latest, column));
    }

    /**
     * The property's value as text; a related entity is given by its name, else its id.
     */
    @Nullable
    private static String valueOf(@NotNull Entity entity, @NotNull String property) {
        Field field = ReflectionUtils.findField(entity.getClass(), property);
        if (field == null) {
            return null;
        }
        ReflectionUtils.makeAccessible(field);
        Object value = ReflectionUtils.getField(field, entity);
        return value instanceof Named ? ((Named) value).getName()
                : value instanceof Entity ? String.valueOf(((Entity) value).getId()) : value == null ? null : value.toString();
    }
}
