package com.ralvibex.commander.plugin;

import com.ralvibex.domain.ProductVersion;

import org.jetbrains.annotations.Nullable;

/**
 * The versions a plugin needs of the server or of another plugin: from a least to a greatest
 * version pattern, either left open.
 */
public class VersionConstraint {
    @Nullable private final String m_key;
    @Nullable private final ProductVersion m_min;
    @Nullable private final ProductVersion m_max;

    /**
     * @param key the plugin key the constraint is on, or null for the server
     */
    public VersionConstraint(@Nullable String key, @Nullable ProductVersion min, @Nullable ProductVersion max) {
        m_key = key;
        m_min = min;
        m_max = max;
    }

    @Nullable
    public String getKey() {
        return m_key;
    }

    @Nullable
    public ProductVersion getMin() {
        return m_min;
    }

    @Nullable
    public ProductVersion getMax() {
        return m_max;
    }
}
