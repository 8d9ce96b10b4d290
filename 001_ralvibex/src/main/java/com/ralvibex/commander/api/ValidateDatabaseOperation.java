/*
 * Validates the stored database properties with the database validator and writes the outcome to
 * the server status log. On failure it rethrows the exception, so the operation fails. On success
 * in the bootstrap state, it starts the bootstrap server service under the name commanderServer.
 * In any state it then reports success without a result. The operation holds a read lock named
 * databaseProperties while it runs.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.ServerState;
import com.ralvibex.dao.ServerStatusManager;
import com.ralvibex.domain.DatabaseProperties;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.errors.EcException;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.lock.LockRequirement;
import com.ralvibex.lock.LockType;
import com.ralvibex.log.LogUtil;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.BootstrapOperation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.security.Permission;
import com.ralvibex.service.Service;
import com.ralvibex.service.ServiceManager;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the stored database configuration by connecting to its database; the outcome goes to the
 * server's status too. A server waiting in bootstrap for a usable database then starts.
 */
@Api(description = "Validates the database configuration by connecting to the database it names. If the server is " +
        "in bootstrap mode and the database can be reached, the server starts.")
@LockRequirement(type = LockType.read, name = "databaseProperties")
@NoLicenseRequired
@Permission(type = SystemObject.class, systemType = "admin", privilege = Privilege.read)
public class ValidateDatabaseOperation
        extends ApiOperationSupport<Arguments, Void>
        implements BootstrapOperation {
    /**
     * The service started when validation succeeds while the server is in bootstrap; the
     * configuration declares it as a Service bean of this name.
     */
    @Lazywired
    private Service m_bootstrapCommanderServer;
    @Lazywired
    private DatabaseProperties m_databaseProperties;
    @Lazywired
    private DatabaseValidator m_databaseValidator;
    @Lazywired
    private ServerStatusManager m_serverStatusManager;
    @Lazywired
    private ServiceManager m_serviceManager;

    public ValidateDatabaseOperation() {
        super(Arguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<Arguments, Void> context) throws InterruptedException {
        super.perform(context);
        try {
            // Only EcException is caught and logged; any other exception leaves this method
            // without a status log line.
            m_databaseValidator.validate(m_databaseProperties);
        } catch (EcException e) {
            // The failure is logged and then rethrown unchanged, so the caller sees the original
            // exception and no success outcome is set.
            LogUtil.serverStatus.error("The database configuration is not valid: %s", e.getSimpleMessage());
            throw e;
        }
        LogUtil.serverStatus.info("The database configuration is valid: connected to %s", m_databaseProperties.getUrl());
        // Only the bootstrap state turns a valid database into a server start; in any other state
        // a successful validation just logs and reports success.
        if (m_serverStatusManager.getServerState() == ServerState.bootstrap) {
            m_serviceManager.start("commanderServer", m_bootstrapCommanderServer);
        }
        context.setOutcome(new SuccessWithoutResult());
    }
}
