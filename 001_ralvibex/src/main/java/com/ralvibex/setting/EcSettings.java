package com.ralvibex.setting;

import org.jetbrains.annotations.NotNull;

/**
 * The server's settings, each a property of the server object of that name, with its default.
 */
public enum EcSettings {
    /**
     * "adminOnly" lets only administrators turn a project's change tracking on or off.
     */
    allowEnablingDisablingChangeTrackingAtProjectLevel("all"),
    /**
     * The most change records a change history query returns, within a hard limit.
     */
    changeTrackingMaxRecords("1000"),
    credentialPasswordRecoveryAllowed("false"),
    pluginsDirectory("plugins");

    @NotNull private final String m_defaultValue;

    EcSettings(@NotNull String defaultValue) {
        m_defaultValue = defaultValue;
    }

    @NotNull
    public String getDefaultValue() {
        return m_defaultValue;
    }
}
