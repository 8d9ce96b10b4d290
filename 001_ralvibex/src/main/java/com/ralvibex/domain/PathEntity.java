package com.ralvibex.domain;

import com.ralvibex.dao.DefaultEntityFactory;

import org.hibernate.Hibernate;
import org.hibernate.envers.AuditReader;
import org.hibernate.envers.Audited;
import org.jetbrains.annotations.NotNull;

/**
 * An entity that a property path names, e.g. "/projects/Default/procedures/Build".
 */
public interface PathEntity extends Entity {
    /**
     * The entity's path as it was at the revision: its own name and those of its containers as
     * their states at that revision had them (the present name of one whose changes are not
     * recorded), each as "/&lt;type&gt;s/&lt;name&gt;".
     */
    @NotNull
    default Object getCanonicalPathAtSameRevision(@NotNull Integer revision, @NotNull AuditReader auditReader) {
        StringBuilder path = new StringBuilder();
        for (Entity entity = this; entity != null; entity = DefaultEntityFactory.containerOf(entity.getEntityType(), entity)) {
            Object name = entity instanceof Named ? ((Named) entity).getName() : entity.getId();
            Class<?> implementation = Hibernate.getClass(entity);
            if (entity instanceof Named && implementation.isAnnotationPresent(Audited.class)) {
                Object then = auditReader.find(implementation, entity.getId(), revision);
                name = then instanceof Named ? ((Named) then).getName() : name;
            }
            path.insert(0, "/" + entity.getEntityType().getName() + "s/" + name);
        }
        return path.toString();
    }
}
