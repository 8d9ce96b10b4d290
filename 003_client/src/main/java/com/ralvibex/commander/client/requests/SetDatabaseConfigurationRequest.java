package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.domain.DatabaseType;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

/**
 * Sets up the database configuration for ElectricFlow during an upgrade.
 */
public interface SetDatabaseConfigurationRequest extends CommanderRequest<CommanderObjectCallback> {

    /**
     * (Optional) For databaseType=custom only. A dialect to use with the database URL for the
     * new database server.
     */
    public SetDatabaseConfigurationRequest setCustomDatabaseDialect(String customDatabaseDialect);

    /**
     * (Optional) For databaseType=custom only. The name of a driver to use with the database URL
     * for the new database server. Ensure that the proper driver/.jar file is in
     * the expected location for your operating system:
     * UNIX: /opt/ralvibex/electriccommander/server/database
     * Microsoft Windows: C:\Program Files\Electric
     * Cloud\ElectricCommander\server\database
     */
    public SetDatabaseConfigurationRequest setCustomDatabaseDriver(String customDatabaseDriver);

    /**
     * (Optional) For databaseType=custom only. The JDBC URL of the new database server.
     */
    public SetDatabaseConfigurationRequest setCustomDatabaseUrl(String customDatabaseUrl);

    /**
     * (Required) The name of the database. If you select Derby as your database, specify the
     * full path to the database; for example C:\Electric Cloud\ElectricFlow\my_new_database_name,
     * or /opt/ralvibex/electriccommander/my_new_database_name. Caution: If you select
     * Derby as your database, back up original database files to another directory, in case they
     * are needed for rollback.
     */
    public SetDatabaseConfigurationRequest setDatabaseName(String databaseName);

    /**
     * (Required) Valid values = oracle, mysql, postgresql, custom and derby.
     */
    public SetDatabaseConfigurationRequest setDatabaseType(DatabaseType databaseType);

    /**
     * (Optional) If databaseType = derby, this field can be ignored. For all other databaseType
     * settings, this specifies the name or IP address of the host on which the databaseType server
     * is running.
     */
    public SetDatabaseConfigurationRequest setHostName(String hostName);

    /**
     * (Optional) If true, then a passkey mismatch is ignored. The default value is false.
     */
    public SetDatabaseConfigurationRequest setIgnorePasskeyMismatch(Boolean ignorePasskeyMismatch);

    /**
     * (Optional) If true, then a server ID mismatch is ignored. The default value is false.
     */
    public SetDatabaseConfigurationRequest setIgnoreServerMismatch(Boolean ignoreServerMismatch);

    /**
     * (Required) The password used to access the new database server.
     */
    public SetDatabaseConfigurationRequest setPassword(String password);

    /**
     * (Optional) Port number used to access the new database.
     */
    public SetDatabaseConfigurationRequest setPort(Integer port);

    /**
     * (Optional) If true, then sessions will be preserved across upgrades. The default value
     * is false.
     */
    public SetDatabaseConfigurationRequest setPreserveSessions(Boolean preserveSessions);

    /**
     * (Required) The user name to use for the new database.
     */
    public SetDatabaseConfigurationRequest setUserName(String userName);
}
