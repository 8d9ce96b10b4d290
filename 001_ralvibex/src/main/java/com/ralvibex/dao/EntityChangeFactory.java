package com.ralvibex.dao;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.context.Context;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityChange;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;

import org.jetbrains.annotations.NotNull;

/**
 * Decides who may see recorded entity changes.
 */
public class EntityChangeFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private PermissionAspect m_permissionAspect;
    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;

    /**
     * Whether the context may read the entity; for one that no longer exists, the system object
     * its type belongs to.
     */
    public boolean accessAllowedByAcl(@NotNull Context<?> context, @NotNull EntityReference reference) {
        Entity entity = m_dao.findEntityByReference(reference);
        EntityType type = EntityTypeRegistry.fromName(reference.getType());
        if (entity == null && type != null) {
            entity = m_systemObjectFactory.findForType(type);
        }
        return entity == null || m_permissionAspect.evaluate(context, Privilege.read, entity).isAllowed();
    }

    /**
     * Whether the context may read the changed entity.
     */
    public boolean accessAllowedByAcl(@NotNull Context<?> context, @NotNull EntityChange change) {
        return accessAllowedByAcl(context, change.getEntityReference());
    }
}
