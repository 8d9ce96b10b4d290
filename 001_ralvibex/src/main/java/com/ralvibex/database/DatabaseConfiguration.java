package com.ralvibex.database;

import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;
import org.springframework.core.env.Environment;

/**
 * The database the server is configured for, as the "database.url" setting names it.
 */
public class DatabaseConfiguration {
    @Lazywired
    private Environment m_environment;

    @NotNull
    public DatabaseType getType() {
        String url = m_environment.getProperty("database.url", "jdbc:h2:");
        for (DatabaseType type : DatabaseType.values()) {
            if (url.startsWith("jdbc:" + type.name() + ":")) {
                return type;
            }
        }
        return DatabaseType.builtin;
    }
}
