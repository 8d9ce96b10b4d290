package com.ralvibex.dao;

import com.ralvibex.context.Context;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.persistence.EntityType;

import java.beans.Introspector;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.hibernate.Criteria;
import org.hibernate.ScrollMode;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds entities of a type through its mapped classes: an entity's name is its {@code name}
 * property, and its container is the property named after the container's type, e.g. a
 * procedure's {@code project}.
 */
public class DefaultEntityFactory<T extends Entity> implements EntityFactory<T> {
    @NotNull private final EntityType m_type;
    @NotNull private final Dao m_dao;
    @NotNull private final SystemObjectFactory m_systemObjectFactory;
    @Nullable private MarkedDeleter m_markedDeleter;

    public DefaultEntityFactory(@NotNull EntityType type, @NotNull Dao dao, @NotNull SystemObjectFactory systemObjectFactory) {
        m_type = type;
        m_dao = dao;
        m_systemObjectFactory = systemObjectFactory;
    }

    @NotNull
    @Override
    public EntityType getType() {
        return m_type;
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public T findById(@NotNull UUID id) {
        for (Class<? extends Entity> implementation : m_type.getImplementationClasses()) {
            Entity entity = m_dao.get(implementation, id);
            if (entity != null) {
                return (T) entity;
            }
        }
        return null;
    }

    @NotNull
    @Override
    public ResultsIterator<T> findAll() {
        if (m_type.getImplementationClasses().isEmpty()) {
            return ResultsIterator.of(Collections.emptyList());
        }
        return new ScrollableResultsIterator<>(m_dao.criteria(m_type).scroll(ScrollMode.FORWARD_ONLY));
    }

    @NotNull
    @Override
    public ResultsIterator<UUID> findAllIds() {
        if (m_type.getImplementationClasses().isEmpty()) {
            return EntityFactory.super.findAllIds();
        }
        return new ScrollableResultsIterator<>(m_dao.criteria(m_type).setProjection(Projections.id())
                .scroll(ScrollMode.FORWARD_ONLY));
    }

    /**
     * Deletes the objects one by one, each with what its mapping cascades to; a type without
     * mapped classes has none.
     */
    @Override
    public int deleteAll() {
        return deleteAll(m_dao::delete);
    }

    /**
     * Deletes the objects one by one through the deleter, in a transaction of its own.
     */
    @SuppressWarnings("unchecked")
    protected int deleteAll(@NotNull Consumer<? super T> deleter) {
        if (m_type.getImplementationClasses().isEmpty()) {
            return 0;
        }
        return m_dao.inNewTransaction(() -> {
            List<T> all = (List<T>) m_dao.criteria(m_type).list();
            all.forEach(deleter);
            m_dao.flush();
            return all.size();
        });
    }

    /**
     * Deletes the marked objects through the type's deleter, or else one by one with what their
     * mappings cascade to.
     */
    @Override
    public boolean processDeletedObjects(@NotNull Context<?> context) {
        return m_dao.inNewTransaction(() -> {
            if (m_markedDeleter != null) {
                return m_markedDeleter.deleteMarked();
            }
            if (m_type.getImplementationClasses().isEmpty()) {
                return false;
            }
            List<?> marked = m_dao.criteria(m_type).add(Restrictions.isNotNull("deleted")).list();
            marked.forEach(m_dao::delete);
            return !marked.isEmpty();
        });
    }

    /**
     * Sets what deletes the type's marked objects.
     */
    public void setMarkedDeleter(@Nullable MarkedDeleter markedDeleter) {
        m_markedDeleter = markedDeleter;
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public T find(@Nullable Entity container, @NotNull Object value) {
        if (value instanceof UUID) {
            T entity = findById((UUID) value);
            return entity == null || container == null || container.equals(getContainer(entity)) ? entity : null;
        }
        Criteria criteria = m_dao.criteria(m_type).add(Restrictions.eq("name", value.toString()));
        if (container != null) {
            criteria.add(Restrictions.eq(container.getEntityType().getName(), container));
        }
        return (T) criteria.uniqueResult();
    }

    @Nullable
    @Override
    public Entity getContainer(@NotNull T entity) {
        return containerOf(m_type, entity);
    }

    /**
     * The entity's container: the value of its first getter named after one of its type's
     * container types, e.g. a procedure's {@code getProject()}; null for none.
     */
    @Nullable
    public static Entity containerOf(@NotNull EntityType type, @NotNull Entity entity) {
        for (EntityType containerType : type.getContainers()) {
            String getter = "get" + Character.toUpperCase(containerType.getName().charAt(0)) + containerType.getName().substring(1);
            try {
                Object container = entity.getClass().getMethod(getter).invoke(entity);
                if (container instanceof Entity) {
                    return (Entity) container;
                }
            } catch (NoSuchMethodException e) {
                // this class has no container of that type
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Cannot read the " + Introspector.decapitalize(getter.substring(3))
                        + " of " + entity, e);
            }
        }
        return null;
    }

    @Nullable
    @Override
    public Entity getAclGraphParent(@NotNull T entity) {
        if (entity instanceof SystemObject) {
            return SystemObjectFactory.SERVER.equals(((SystemObject) entity).getName())
                    ? null : m_systemObjectFactory.findByType(SystemObjectFactory.SERVER);
        }
        Entity container = getContainer(entity);
        return container != null ? container : m_systemObjectFactory.findForType(m_type);
    }
}
