/*
 * Named view of database connection settings. Numeric-looking values such as port, batch size and
 * statement cache size come back as Strings, so callers must parse them and handle text that is
 * not a number. Only getDatabaseType is marked nullable.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.Nullable;

public interface DatabaseConfiguration extends Named {
    public String getBatchRequests();

    public String getBatchSize();

    public String getCompleteUserName();

    public String getCustomDatabaseDialect();

    public String getCustomDatabaseDriver();

    public String getCustomDatabaseUrl();

    public String getDatabaseDialect();

    public String getDatabaseDriver();

    @Nullable
    public DatabaseType getDatabaseType();

    public String getDatabaseUrl();

    public String getHostName();

    public String getPort();

    public String getStatementCacheSize();

    public String getUserName();
}
