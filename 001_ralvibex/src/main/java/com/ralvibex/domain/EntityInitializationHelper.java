/*
 * Walks every non-static, non-final field of the given object, inherited ones included, and
 * rewrites lazy values in place, so the same object it was given comes back. A lazy reference is
 * replaced by the entity its type's factory finds by the proxy's id, by the unproxied object when
 * its class has no registered type, or by null. A lazy collection is loaded or swapped for an
 * empty one. Both flags default to true and are read on every field visit, so set them before
 * calling initializeEntity.
 */
package com.ralvibex.domain;

import com.ralvibex.dao.TypeManager;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.hibernate.Hibernate;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;
import org.jetbrains.annotations.NotNull;
import org.springframework.util.ReflectionUtils;

/**
 * Readies an entity read from the change history for rendering: the entities it refers to lazily
 * are loaded through their types' factories and its lazy collections are loaded, or, when told
 * so, left out as null references and empty collections.
 */
public class EntityInitializationHelper {
    @NotNull private final TypeManager m_typeManager;
    /**
     * When false, each uninitialized collection is replaced by an empty HashSet or ArrayList
     * instead of being loaded.
     */
    private boolean m_initializeCollections = true;
    /**
     * When false, each proxied reference is set to null, whatever its type.
     */
    private boolean m_initializeLazyObjects = true;

    public EntityInitializationHelper(@NotNull TypeManager typeManager) {
        m_typeManager = typeManager;
    }

    public void setInitializeCollections(boolean initializeCollections) {
        m_initializeCollections = initializeCollections;
    }

    public void setInitializeLazyObjects(boolean initializeLazyObjects) {
        m_initializeLazyObjects = initializeLazyObjects;
    }

    @NotNull
    public <T> T initializeEntity(@NotNull T entity) {
        ReflectionUtils.doWithFields(entity.getClass(), field -> {
            ReflectionUtils.makeAccessible(field);
            Object value = field.get(entity);
            // A proxy stands for a referenced entity not yet read; its initializer gives its class
            // and identifier without loading it.
            if (value instanceof HibernateProxy) {
                LazyInitializer lazy = ((HibernateProxy) value).getHibernateLazyInitializer();
                // Null when the proxy's class has no registered type, which selects the unproxy
                // fallback below.
                EntityType type = EntityTypeRegistry.typeOf(lazy.getPersistentClass());
                // The flag is tested first, so with lazy objects off the field becomes null even
                // for unregistered types. Otherwise the identifier is cast to UUID for the factory
                // lookup.
                field.set(entity, !m_initializeLazyObjects ? null : type == null ? Hibernate.unproxy(value)
                        : m_typeManager.getFactory(type).findById((UUID) lazy.getIdentifier()));
            } else if (value instanceof Collection && !Hibernate.isInitialized(value)) {
                if (m_initializeCollections) {
                    Hibernate.initialize(value);
                } else {
                    // A Set field gets a HashSet and any other collection gets an ArrayList, so
                    // the field still accepts its declared interface.
                    field.set(entity, value instanceof Set ? new HashSet<>() : new ArrayList<>());
                }
            }
        }, field -> !Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()));
        return entity;
    }
}
