package com.ralvibex.domain;

import com.ralvibex.dao.DefaultEntityFactory;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import org.jetbrains.annotations.NotNull;

/**
 * Rendered as the entity's "objectId" and its "path": a "&lt;type&gt;s/&lt;name&gt;" pair for it and
 * each of its containers, from the top, as property paths name them, e.g.
 * "/projects/Default/procedures/Build".
 */
@InfosetType(unwrap = true)
public class EntityPathResultImpl implements EntityPathResult {
    @NotNull private final Entity m_entity;

    public EntityPathResultImpl(@NotNull Object entity) {
        m_entity = (Entity) entity;
    }

    @NotNull
    @Override
    public Entity getEntity() {
        return m_entity;
    }

    @Infoset
    @NotNull
    public String getObjectId() {
        return EntityReference.to(m_entity).getObjectId();
    }

    @Infoset
    @NotNull
    public String getPath() {
        StringBuilder path = new StringBuilder();
        for (Entity entity = m_entity; entity != null; entity = DefaultEntityFactory.containerOf(entity.getEntityType(), entity)) {
            path.insert(0, "/" + entity.getEntityType().getName() + "s/"
                    + (entity instanceof Named ? ((Named) entity).getName() : entity.getId()));
        }
        return path.toString();
    }
}
