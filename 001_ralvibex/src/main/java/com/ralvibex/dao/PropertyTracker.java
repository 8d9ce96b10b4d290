package com.ralvibex.dao;

import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.util.Lazywired;

import org.hibernate.LockMode;
import org.jetbrains.annotations.NotNull;

/**
 * Records that a property of an entity, such as the steps of a job step, has changed: the
 * entity's version moves on, so that work holding the entity as it was does not overwrite the
 * change.
 */
public class PropertyTracker {
    @Lazywired
    private Dao m_dao;

    public void onChange(@NotNull EntityReference entity, @NotNull String propertyName) {
        Entity changed = m_dao.findEntityByReference(entity);
        if (changed != null) {
            m_dao.getSession().lock(changed, LockMode.OPTIMISTIC_FORCE_INCREMENT);
        }
    }
}
