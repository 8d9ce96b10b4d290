package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;

/**
 * A product version as its text gives it.
 */
public class ProductVersionImpl implements ProductVersion {
    @NotNull private final String m_version;

    public ProductVersionImpl(@NotNull String version) {
        m_version = version;
    }

    @NotNull
    @Override
    public String getProductVersion() {
        return m_version;
    }

    @Override
    public String toString() {
        return m_version;
    }
}
