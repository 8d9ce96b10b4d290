/*
 * Mappings are keyed by a UUID that the provider generates, and they do not extend AbstractEntity,
 * so they have no audit fields or version. Each mapping points to one application tier and carries
 * a revision id. Its names are read through the tier, so the tier's application and project must
 * be reachable when they are asked for.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import java.util.UUID;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the mappings of an application tier to a tier of an environment or environment
 * template.
 */
@MappedSuperclass
public abstract class AbstractTierMapping {
    @Id
    @GeneratedValue
    private UUID id;
    /**
     * Hibernate puts ON DELETE CASCADE on this foreign key, so the database removes the mapping
     * when its application tier row is deleted.
     */
    @ManyToOne(optional = false)
    @OnDelete(action = OnDeleteAction.CASCADE)
    private ApplicationTierImpl applicationTier;
    /**
     * Written through setRevisionId only; nothing here reads it.
     */
    private UUID revisionId;

    protected AbstractTierMapping() {
    }

    protected AbstractTierMapping(@NotNull ApplicationTier applicationTier) {
        this.applicationTier = (ApplicationTierImpl) applicationTier;
    }

    @NotNull
    public ApplicationTier getApplicationTier() {
        return applicationTier;
    }

    @Infoset
    @NotNull
    public String getApplicationTierName() {
        return applicationTier.getName();
    }

    @NotNull
    public String getApplicationTierProjectName() {
        // Walks from the tier to its application and then to the application's project, and needs
        // each of these to be present.
        return applicationTier.getApplication().getProject().getName();
    }

    public void setRevisionId(@Nullable UUID revisionId) {
        this.revisionId = revisionId;
    }
}
