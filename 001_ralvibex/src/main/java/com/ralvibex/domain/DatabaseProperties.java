package com.ralvibex.domain;

import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;
import org.springframework.core.env.Environment;

/**
 * The server's database settings.
 */
public class DatabaseProperties {
    @Lazywired
    private Environment m_environment;

    /**
     * "true" when the changes of tracked projects are recorded: the setting
     * "database.auditingEnabled", "true" by default.
     */
    @NotNull
    public String getAuditingEnabled() {
        return m_environment.getProperty("database.auditingEnabled", "true");
    }
}
