package com.ralvibex.dao;

import com.ralvibex.domain.Entity;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Lazywired;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out the factory of each entity type: the one registered for it, or a default one.
 */
public class TypeManager {
    @NotNull private final Dao m_dao;
    @NotNull private final Map<EntityType, EntityFactory<?>> m_factories = new ConcurrentHashMap<>();
    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;

    public TypeManager(@NotNull Dao dao, @NotNull Collection<EntityFactory<?>> factories) {
        m_dao = dao;
        for (EntityFactory<?> factory : factories) {
            m_factories.put(factory.getType(), factory);
        }
    }

    @NotNull
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityFactory<T> getFactory(@NotNull EntityType type) {
        return (EntityFactory<T>) m_factories.computeIfAbsent(type, key -> new DefaultEntityFactory<>(key, m_dao, m_systemObjectFactory));
    }

    @NotNull
    public <T extends Entity> EntityFactory<T> getFactory(@NotNull Entity entity) {
        return getFactory(entity.getEntityType());
    }
}
