/*
 * Holds one entity specifier: its type, the value naming the entity, the specifier of its
 * container and, once loaded, the entity itself. The cached entity is the only field that changes
 * after construction. toString walks the parents to render a path; for example, a step "s" in
 * project "p" prints as project[p]/step[s] when those are the types' names.
 */
package com.ralvibex.persistence;

import com.ralvibex.domain.Entity;
import com.ralvibex.util.ArgumentName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EntitySpecifierImpl implements EntitySpecifier {
    @NotNull private final EntityType m_type;
    @NotNull private final String m_source;
    @Nullable private final Object m_value;
    @Nullable private final EntitySpecifier m_parent;
    @Nullable private Entity m_entity;

    /**
     * @param locator the argument the value came from; null gives the type's own locator
     */
    public EntitySpecifierImpl(@NotNull EntityType type, @Nullable ArgumentName locator, @Nullable Object value,
                               @Nullable EntitySpecifier parent, @Nullable Entity entity) {
        m_type = type;
        // Falls back from the given locator to the type's locator and then to the type's name, so
        // the source is never null; with no locator anywhere it is the type's name, e.g.
        // "procedureStep".
        ArgumentName source = locator != null ? locator : type.getLocator();
        m_source = source != null ? source.name() : type.getName();
        m_value = value;
        m_parent = parent;
        m_entity = entity;
    }

    @NotNull
    @Override
    public EntityType getType() {
        return m_type;
    }

    @Nullable
    @Override
    public Object getValue() {
        return m_value;
    }

    @NotNull
    @Override
    public String getSource() {
        return m_source;
    }

    @Nullable
    @Override
    public EntitySpecifier getParent() {
        return m_parent;
    }

    @Nullable
    @Override
    public Entity getEntity() {
        return m_entity;
    }

    @Override
    public void cacheEntity(@Nullable Entity entity) {
        // Overwrites any cached entity; null clears it.
        m_entity = entity;
    }

    @Override
    public String toString() {
        return (m_parent == null ? "" : m_parent + "/") + m_type.getName() + "[" + m_value + "]";
    }
}
