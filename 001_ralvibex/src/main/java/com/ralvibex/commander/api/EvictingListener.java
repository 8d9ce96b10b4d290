/*
 * After the base listener handles each finished entity, evicts that entity from the Dao session,
 * so entities are detached as the output proceeds. For a plugin, the plugin's project is evicted
 * instead of the plugin itself.
 */
package com.ralvibex.commander.api;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Plugin;
import com.ralvibex.infoset.EntityInfosetListener;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

public class EvictingListener
        extends EntityInfosetListener {
    @Lazywired
    private Dao m_dao;

    @Override
    protected void onEntityEnd(@NotNull Entity entity) {
        super.onEntityEnd(entity);

        // Project plugins should return the overriden
        // project entity here.
        Entity entityToEvict = entity;
        if (entity instanceof Plugin) {
            entityToEvict = ((Plugin) entity).getProject();
        }

        m_dao.evictFromSession(entityToEvict);
    }
}
