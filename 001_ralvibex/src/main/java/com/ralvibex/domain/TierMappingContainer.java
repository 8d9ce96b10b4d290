package com.ralvibex.domain;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * An object that maps application tiers.
 */
public interface TierMappingContainer {
    /**
     * The mappings by the names of their application tiers.
     */
    @NotNull
    Map<String, TierMapping> getTierMappings();
}
