package com.ralvibex.commander.dao;

import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.EnvironmentTemplateTierMap;
import com.ralvibex.domain.EnvironmentTemplateTierMapImpl;
import com.ralvibex.domain.EnvironmentTemplateTierMapping;
import com.ralvibex.domain.EnvironmentTemplateTierMappingImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Maps application tiers to environment template tiers within tier maps.
 */
public class EnvironmentTemplateTierMappingFactory {
    /**
     * Maps the application tier to the environment template tier, in place of the tier it was mapped to.
     */
    @NotNull
    public EnvironmentTemplateTierMapping createOrUpdate(@NotNull EnvironmentTemplateTierMap map,
                                                         @NotNull ApplicationTier applicationTier,
                                                         @NotNull EnvironmentTemplateTier environmentTemplateTier) {
        EnvironmentTemplateTierMapping mapping = map.getEnvTemplateTierMappings().values().stream()
                .filter(existing -> existing.getApplicationTier().equals(applicationTier)).findFirst().orElse(null);
        if (mapping == null) {
            EnvironmentTemplateTierMappingImpl created = new EnvironmentTemplateTierMappingImpl(map, applicationTier,
                    environmentTemplateTier);
            ((EnvironmentTemplateTierMapImpl) map).getMappings().add(created);
            mapping = created;
        } else {
            mapping.setEnvironmentTemplateTier(environmentTemplateTier);
        }
        return mapping;
    }

    /**
     * Takes the mapping of the application tier of the name, of an application of the project of
     * the name, out of the map; none is nothing to remove.
     */
    public void removeMapping(@NotNull EnvironmentTemplateTierMap map, @NotNull String applicationTierName,
                              @NotNull String projectName) {
        ((EnvironmentTemplateTierMapImpl) map).getMappings().removeIf(mapping -> mapping.getApplicationTierName()
                .equals(applicationTierName)
                && mapping.getApplicationTierProjectName().equals(projectName));
    }
}
