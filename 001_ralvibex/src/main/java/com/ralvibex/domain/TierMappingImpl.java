/*
 * Persists one pair of an application tier, held by the base class, and an environment tier, as a
 * row owned by a tier map whose mappings list reads it back.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;
import org.jetbrains.annotations.NotNull;

@javax.persistence.Entity(name = "TierMapping")
@Table(name = "ec_tier_mapping")
public class TierMappingImpl extends AbstractTierMapping implements TierMapping {
    /**
     * Owning side of the tier map's mappings list; the database drops this row when the tier map's
     * row is deleted.
     */
    @ManyToOne(optional = false)
    @OnDelete(action = OnDeleteAction.CASCADE)
    private TierMapImpl tierMap;
    /**
     * Deleting the environment tier in the database deletes this mapping with it.
     */
    @ManyToOne(optional = false)
    @OnDelete(action = OnDeleteAction.CASCADE)
    private EnvironmentTierImpl environmentTier;

    protected TierMappingImpl() {
    }

    /**
     * Both casts throw ClassCastException for implementations other than TierMapImpl and
     * EnvironmentTierImpl.
     */
    public TierMappingImpl(@NotNull TierMap tierMap, @NotNull ApplicationTier applicationTier,
                           @NotNull EnvironmentTier environmentTier) {
        super(applicationTier);
        this.tierMap = (TierMapImpl) tierMap;
        this.environmentTier = (EnvironmentTierImpl) environmentTier;
    }

    @NotNull
    @Override
    public EnvironmentTier getEnvironmentTier() {
        return environmentTier;
    }

    @Override
    public void setEnvironmentTier(@NotNull EnvironmentTier environmentTier) {
        this.environmentTier = (EnvironmentTierImpl) environmentTier;
    }

    @Infoset
    @NotNull
    @Override
    public String getEnvironmentTierName() {
        return environmentTier.getName();
    }
}
