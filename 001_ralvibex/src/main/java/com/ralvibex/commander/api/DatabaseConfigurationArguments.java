/*
 * Declares the optional arguments for database connection settings. These cover type, host, port,
 * database name, user name and password, plus overrides for the dialect, driver and JDBC URL.
 * Three flags control how mismatches with a stored configuration are handled. Every getter is
 * nullable, so an omitted setting stays distinguishable from a supplied one, and each is checked
 * by its validation annotation.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.database.DatabaseType;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalNumber;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

/**
 * The DatabaseConfigurationArguments interface defines properties relevant for
 * configuring database access.
 */
public interface DatabaseConfigurationArguments extends Arguments
{
    /**
     * These name checks report the InvalidName code, and min = 0 lets an empty value pass.
     */
    @ApiArgument(description =
        "Class name of the Hibernate dialect (advanced use only -- the server " +
            "will choose an appropriate dialect base on databaseType)")
    @OptionalName(code = "InvalidName", min = 0)
    @Nullable String getCustomDatabaseDialect();

    @ApiArgument(description =
        "Class name of the JDBC driver (advanced use only -- the server " +
            "will choose an appropriate driver based on databaseType)")
    @OptionalName(code = "InvalidName", min = 0)
    @Nullable String getCustomDatabaseDriver();

    /**
     * Validated with OptionalString rather than the name check used for the dialect and driver.
     */
    @ApiArgument(description =
        "The JDBC URL to use (advanced use only -- the server will compose an appropriate URL)")
    @OptionalString
    @Nullable String getCustomDatabaseUrl();

    /**
     * The pattern admits only ASCII letters, digits and underscores, and the star with min = 0
     * also lets an empty name through.
     */
    @ApiArgument(description = "The database instance name. Defaults to 'commander' if left out.")
    @OptionalName(code = "InvalidName", min = 0, pattern = "[A-Za-z0-9_]*")
    @Nullable String getDatabaseName();

    @ApiArgument(description = "The database type. Defaults to 'builtin'.")
    @DatabaseType.Optional
    @Nullable DatabaseType getDatabaseType();

    @ApiArgument(description =
        "The domain name or IP address of the server machine corresponding to this resource.")
    @OptionalName(min = 0)
    @Nullable String getHostName();

    /**
     * Per its description, accepting the mismatch discards stored credentials rather than keeping
     * them.
     */
    @ApiArgument(description =
        "If true, ignore a passkey fingerprint mismatch between the current passkey file " +
            "and the database configuration, discarding stored credentials.")
    @OptionalBoolean
    @Nullable Boolean getIgnorePasskeyMismatch();

    @ApiArgument(description =
        "If true, ignore a host name mismatch between the current server " +
            "and the database configuration."
    )
    @OptionalBoolean
    @Nullable Boolean getIgnoreServerMismatch();

    @ApiArgument(description = "The password used to connect to the database.")
    @OptionalClob
    @Nullable String getPassword();

    /**
     * min = 0 admits zero and any positive port while rejecting negative numbers.
     */
    @ApiArgument(description =
        "Port number to use when connecting to the agent for this resource; " +
            "defaults to server default."
    )
    @OptionalNumber(min = 0)
    @Nullable Integer getPort();

    /**
     * Relates to getIgnoreServerMismatch, covering sessions when that host name mismatch is
     * ignored.
     */
    @ApiArgument(description =
        "If true, preserve sessions when ignoring server host name mismatches."
    )
    @OptionalBoolean
    @Nullable Boolean getPreserveSessions();

    @ApiArgument(description = "The user name used to connect to the database.")
    @OptionalName(min = 0)
    @Nullable String getUserName();
}
