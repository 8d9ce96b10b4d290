/*
 * Writes a new database configuration into the shared DatabaseProperties, stores it, and then
 * either flags that a restart is needed or moves the server into bootstrap state. perform rejects
 * the call in clustered mode before the base class runs, then hands off to updateConfiguration.
 * Connection fields come from the arguments; for the built-in database, an empty name, user or
 * password falls back to fixed defaults. Three optional booleans are published as JVM system
 * properties, and once the properties are stored, validation is triggered when a database URL can
 * be derived.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.ServerState;
import com.ralvibex.dao.DatabaseConfigurationValidator;
import com.ralvibex.dao.ServerStatusManager;
import com.ralvibex.database.DatabaseType;
import com.ralvibex.domain.DatabaseProperties;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.lock.LockRequirement;
import com.ralvibex.lock.LockType;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.BootstrapOperation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithoutResult;
import com.ralvibex.util.SystemUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The `SetDatabaseConfiguration` operation.
 */
@Api(
    description = "Sets the database configuration in the server. If the server is in bootstrap mode, these changes " +
    "take effect immediately, and the server will attempt to start. If the server is already running, these changes " +
    "have no effect until the server is restarted.",
    wrap = true)
@LockRequirement(name = "databaseProperties", type = LockType.write)
// Permitted even if the server doesn't have a valid license.
@NoLicenseRequired
@Permission(type = SystemObject.class, privilege = Privilege.modify, modes = { CrudMode.UPDATE }, systemType = "admin")
@RestMapping(value = "/databaseConfiguration", method = HttpMethod.PUT, resource = "server")
public class SetDatabaseConfigurationOperation
    extends ApiOperationSupport<DatabaseConfigurationArguments, Void>
    implements BootstrapOperation
{

    // Triggered at the end of updateConfiguration to check the newly stored settings.
    @Lazywired
    private DatabaseConfigurationValidator m_databaseConfigurationValidator;

    // Shared properties object that is changed in place; setDatabaseProperties can replace it.
    @Lazywired
    private DatabaseProperties m_databaseProperties;

    // Read for the current server state, and used either to flag a restart or to move into
    // bootstrap.
    @Lazywired
    private ServerStatusManager m_serverStatusManager;

    public SetDatabaseConfigurationOperation()
    {
        super(DatabaseConfigurationArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<DatabaseConfigurationArguments, Void> context)
        throws InterruptedException
    {
        assert context != null;

        // Checked before super.perform, so in clustered mode nothing is changed or stored.
        if (SystemUtil.isCluster()) {
            throw EcException.code(ErrorCodes.OperationNotSupportedInClusteredMode)
                .message("Set Database Configuration operation is not supported in clustered mode -- to change " +
                    "your database configuration, you need to shut your cluster down, bring one server back up " +
                    "in single-server mode, change the database configuration, shut the server down again, and then " +
                    "rerun the Cluster Tool to import your changed conf/database.properties file into Zookeeper.")
                .build();
        }

        super.perform(context);

        updateConfiguration(context);
    }

    private void updateConfiguration(@NotNull OperationContext<DatabaseConfigurationArguments, Void> context)
        throws InterruptedException
    {
        assert context != null;

        DatabaseConfigurationArguments args = context.getArguments();

        m_databaseProperties.setType(args.getDatabaseType());

        // For the built-in type, only name, user and password are set, each falling back to a
        // default when empty; host name and port keep their previous values.
        if (args.getDatabaseType() == DatabaseType.builtin) {
            String databaseName = args.getDatabaseName();
            String userName = args.getUserName();
            String password = args.getPassword();
            if (StringUtil.isEmpty(databaseName)) {
                databaseName = "builtin/commander";
            }
            if (StringUtil.isEmpty(userName)) {
                userName = "sa";
            }
            if (StringUtil.isEmpty(password)) {
                password = "sa";
            }
            m_databaseProperties.setDatabaseName(databaseName);
            m_databaseProperties.setUserName(userName);
            m_databaseProperties.setPlaintextPassword(password);
        } else {
            m_databaseProperties.setHostName(args.getHostName());
            // A null port stays null, and any other port is stored as text, for example 5432
            // becomes "5432".
            m_databaseProperties.setPort(args.getPort() == null ? null : Integer.toString(args.getPort()));
            m_databaseProperties.setDatabaseName(args.getDatabaseName());
            m_databaseProperties.setUserName(args.getUserName());
            m_databaseProperties.setPlaintextPassword(args.getPassword());
        }

        // A null flag leaves any existing system property untouched; only values that were given
        // are written.
        Boolean ignoreServerMismatch = args.getIgnoreServerMismatch();
        if (ignoreServerMismatch != null) {
            System.setProperty("COMMANDER_IGNORE_SERVER_MISMATCH", ignoreServerMismatch.toString());
        }
        Boolean preserveSessions = args.getPreserveSessions();
        if (preserveSessions != null) {
            System.setProperty("COMMANDER_PRESERVE_SESSIONS", preserveSessions.toString());
        }
        Boolean ignorePasskeyMismatch = args.getIgnorePasskeyMismatch();
        if (ignorePasskeyMismatch != null) {
            System.setProperty("COMMANDER_IGNORE_PASSKEY_MISMATCH", ignorePasskeyMismatch.toString());
        }

        // Uses the raw argument, so in the built-in branch a defaulted user name is not copied
        // into the complete user name.
        if (!StringUtil.isEmpty(args.getUserName())) {
            m_databaseProperties.setCompleteUserName(args.getUserName());
        }
        m_databaseProperties.setCustomDialect(args.getCustomDatabaseDialect());
        m_databaseProperties.setCustomDriver(args.getCustomDatabaseDriver());
        m_databaseProperties.setCustomUrl(args.getCustomDatabaseUrl());
        // Recomputed after every setter above and before store, so the derived values reflect this
        // request.
        m_databaseProperties.updateDerivedProperties();

        m_databaseProperties.store(context);

        // Flag a restart if running, otherwise transition to bootstrap.
        ServerState serverState = m_serverStatusManager.getServerState();
        // While running, the new settings wait for a restart, and the advisory names only the
        // flags that were set to true.
        if (serverState == ServerState.running) {
            m_serverStatusManager.setRestartRequired(true);
            // Advise that a restart is required.
            StringBuilder options = new StringBuilder();
            // The null check comes before unboxing, so an omitted flag does not throw.
            if (ignorePasskeyMismatch != null && ignorePasskeyMismatch) {
                options.append(" --ignorePasskeyMismatch true");
            }
            if (ignoreServerMismatch != null && ignoreServerMismatch) {
                options.append(" --ignoreServerMismatch true");
            }
            if (preserveSessions != null && preserveSessions) {
                options.append(" --preserveSessions true");
            }

            // For example, preserveSessions true alone gives " --preserveSessions true". The
            // message warns that these options will be lost on restart.
            if (options.length() > 0) {
                context.addAdvisoryMessage(
                    "The server must be restarted to apply this configuration change " +
                        "since you were already connected to the database, but on restart " +
                        "the options" + options + " that you set along with this " +
                        "change will be lost. To avoid this situation, " +
                        "modify your database properties to point to an " +
                        "invalid database location, restart the server, and " +
                        "then try this configuration change again.");
            } else {
                context.addAdvisoryMessage("The server must be restarted to apply a configuration change");
            }
        } else {
            // A server that is not running moves to bootstrap unless its state is terminal, in
            // which case the state is left alone.
            if (!serverState.isTerminal()) {
                m_serverStatusManager.updateState(ServerState.bootstrap, "Updated database configuration");
            }
        }
        // getUrl is read after updateDerivedProperties; an empty URL skips validation.
        if (!StringUtil.isEmpty(m_databaseProperties.getUrl())) {
            // Validate the database configuration.
            m_databaseConfigurationValidator.trigger();
        }
        // Record the outcome.
        context.setOutcome(new SuccessWithoutResult());
    }

    // Package-private hook that replaces the injected properties object.
    void setDatabaseProperties(@NotNull DatabaseProperties databaseProperties)
    {
        assert databaseProperties != null;

        m_databaseProperties = databaseProperties;
    }
}
