package com.ralvibex.commander.dao;

import com.ralvibex.domain.EnvTemplTierResourceTemplMapping;
import com.ralvibex.domain.EnvTemplTierResourceTemplMappingImpl;
import com.ralvibex.domain.EnvironmentTemplateTierImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes the mappings of environment template tiers to resource templates.
 */
public class EnvTemplTierResourceTemplMappingFactory {
    /**
     * Takes the mapping from its tier, which deletes it.
     */
    public void delete(@NotNull EnvTemplTierResourceTemplMapping mapping) {
        ((EnvironmentTemplateTierImpl) ((EnvTemplTierResourceTemplMappingImpl) mapping).getEnvironmentTemplateTier())
                .getResourceTemplateMappingList().remove(mapping);
    }
}
