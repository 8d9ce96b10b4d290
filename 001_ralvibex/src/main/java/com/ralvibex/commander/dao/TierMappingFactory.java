package com.ralvibex.commander.dao;

import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.TierMap;
import com.ralvibex.domain.TierMapImpl;
import com.ralvibex.domain.TierMapping;
import com.ralvibex.domain.TierMappingImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Maps application tiers to environment tiers within tier maps.
 */
public class TierMappingFactory {
    /**
     * Maps the application tier to the environment tier, in place of the tier it was mapped to.
     */
    @NotNull
    public TierMapping createOrUpdate(@NotNull TierMap map, @NotNull ApplicationTier applicationTier,
                                 @NotNull EnvironmentTier environmentTier) {
        TierMapping mapping = map.getTierMappings().values().stream()
                .filter(existing -> existing.getApplicationTier().equals(applicationTier)).findFirst().orElse(null);
        if (mapping == null) {
            TierMappingImpl created = new TierMappingImpl(map, applicationTier, environmentTier);
            ((TierMapImpl) map).getMappings().add(created);
            mapping = created;
        } else {
            mapping.setEnvironmentTier(environmentTier);
        }
        return mapping;
    }

    /**
     * Takes the mapping of the application tier of the name, of an application of the project of
     * the name, out of the map; none is nothing to remove.
     */
    public void removeMapping(@NotNull TierMap map, @NotNull String applicationTierName, @NotNull String projectName) {
        ((TierMapImpl) map).getMappings().removeIf(mapping -> mapping.getApplicationTierName().equals(applicationTierName)
                && mapping.getApplicationTierProjectName().equals(projectName));
    }
}
