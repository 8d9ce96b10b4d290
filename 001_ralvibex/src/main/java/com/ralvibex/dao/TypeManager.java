/*
 * Keeps one factory per entity type in a concurrent map, seeded with the factories handed to the
 * constructor. Any other type gets a default factory built on its first request and reused after
 * that. It also turns object ids of the form "type-uuid" into entity references.
 */
package com.ralvibex.dao;

import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.springframework.context.ApplicationContext;

/**
 * Hands out the factory of each entity type: the one registered for it, or a default one.
 */
public class TypeManager {
    @NotNull private final Dao m_dao;
    @NotNull private final Map<EntityType, EntityFactory<?>> m_factories = new ConcurrentHashMap<>();
    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;
    @Lazywired
    private ApplicationContext m_applicationContext;

    public TypeManager(@NotNull Dao dao, @NotNull Collection<EntityFactory<?>> factories) {
        m_dao = dao;
        for (EntityFactory<?> factory : factories) {
            // A later factory of the same type replaces an earlier one in the map.
            m_factories.put(factory.getType(), factory);
        }
    }

    @NotNull
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityFactory<T> getFactory(@NotNull EntityType type) {
        // computeIfAbsent builds the default at most once per type, so every later call returns
        // that same factory; the lazywired system object factory and application context must
        // already be set by the first call.
        return (EntityFactory<T>) m_factories.computeIfAbsent(type, key -> {
            DefaultEntityFactory<T> factory = new DefaultEntityFactory<>(key, m_dao, m_systemObjectFactory);
            // When several deleter beans name the type, the first one the context lists is used;
            // when none does, the factory gets no marked deleter.
            m_applicationContext.getBeansOfType(MarkedDeleter.class).values().stream()
                    .filter(deleter -> deleter.getDeletedType() == key).findFirst().ifPresent(factory::setMarkedDeleter);
            return factory;
        });
    }

    @NotNull
    public <T extends Entity> EntityFactory<T> getFactory(@NotNull Entity entity) {
        return getFactory(entity.getEntityType());
    }

    /**
     * The entity an object id such as "project-1b4e..." names.
     *
     * @throws EcException InvalidObjectId when it names no type and id
     */
    @NotNull
    public EntityReference parseObjectId(@NotNull String objectId) {
        int dash = objectId.indexOf('-');
        // With no dash, or a prefix for which fromName gives null, type stays null and the id
        // falls through to the error below.
        EntityType type = dash < 0 ? null : EntityTypeRegistry.fromName(objectId.substring(0, dash));
        try {
            if (type != null) {
                // UUID.fromString throws IllegalArgumentException for a malformed uuid, such as
                // "project-xyz", which is caught and reported as an invalid id.
                return new EntityReference(type, UUID.fromString(objectId.substring(dash + 1)));
            }
        } catch (IllegalArgumentException e) {
            // not an id: reported below
        }
        throw EcException.code(ErrorCodes.InvalidObjectId).location(ArgumentName.objectId.name())
                .message("'%s' is not an object id such as project-<uuid>", objectId).build();
    }
}
