package com.ralvibex.domain;

import org.hibernate.envers.AuditReader;
import org.jetbrains.annotations.NotNull;

/**
 * An entity that a property path names, e.g. "/projects/Default/procedures/Build".
 */
public interface PathEntity extends Entity {
    /**
     * The entity's path as it was at the revision: its own name and those of its containers at
     * that revision, each as the latest of its states recorded at or before it (the present name
     * of one that has no recorded state).
     */
    @NotNull
    Object getCanonicalPathAtSameRevision(@NotNull Integer revision, @NotNull AuditReader auditReader);
}
