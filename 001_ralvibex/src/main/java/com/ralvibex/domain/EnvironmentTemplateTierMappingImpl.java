/*
 * Persists one pairing of an application tier, held by AbstractTierMapping, with an environment
 * template tier inside a given tier map. Both references are required, and each uses a
 * database-level on-delete cascade, so deleting either the map's row or the target tier's row
 * deletes this pairing as well. The map reference has no setter, so a pairing stays in the map it
 * was built for.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;
import org.jetbrains.annotations.NotNull;

@javax.persistence.Entity(name = "EnvironmentTemplateTierMapping")
@Table(name = "ec_environment_template_tier_mapping")
public class EnvironmentTemplateTierMappingImpl extends AbstractTierMapping implements EnvironmentTemplateTierMapping {
    @ManyToOne(optional = false)
    @OnDelete(action = OnDeleteAction.CASCADE)
    private EnvironmentTemplateTierMapImpl tierMap;
    @ManyToOne(optional = false)
    @OnDelete(action = OnDeleteAction.CASCADE)
    private EnvironmentTemplateTierImpl environmentTemplateTier;

    protected EnvironmentTemplateTierMappingImpl() {
    }

    public EnvironmentTemplateTierMappingImpl(@NotNull EnvironmentTemplateTierMap tierMap,
                                              @NotNull ApplicationTier applicationTier,
                                              @NotNull EnvironmentTemplateTier environmentTemplateTier) {
        super(applicationTier);
        // Both casts need the Impl types; passing other implementations throws ClassCastException.
        this.tierMap = (EnvironmentTemplateTierMapImpl) tierMap;
        this.environmentTemplateTier = (EnvironmentTemplateTierImpl) environmentTemplateTier;
    }

    @NotNull
    @Override
    public EnvironmentTemplateTier getEnvironmentTemplateTier() {
        return environmentTemplateTier;
    }

    @Override
    public void setEnvironmentTemplateTier(@NotNull EnvironmentTemplateTier environmentTemplateTier) {
        // This setter casts in the same way, so only an EnvironmentTemplateTierImpl can be
        // assigned.
        this.environmentTemplateTier = (EnvironmentTemplateTierImpl) environmentTemplateTier;
    }

    @Infoset
    @NotNull
    @Override
    public String getEnvironmentTemplateTierName() {
        return environmentTemplateTier.getName();
    }
}
