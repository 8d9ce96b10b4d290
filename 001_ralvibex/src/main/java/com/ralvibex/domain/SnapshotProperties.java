package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;

/**
 * The names of a snapshot's properties: a sheet per component, holding the version it deploys.
 */
public enum SnapshotProperties {
    COMP_VERSIONS_CONTENT_ROOT("ec_component_versions"),
    COMP_VERSION_KEY("version");

    @NotNull private final String m_value;

    SnapshotProperties(@NotNull String value) {
        m_value = value;
    }

    @Override
    public String toString() {
        return m_value;
    }
}
