package com.ralvibex.commander;

import com.ralvibex.dao.ServerStatusManager;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.database.DataSourceManager;
import com.ralvibex.domain.DatabaseProperties;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.service.Service;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.WrapperShutdown;

import java.sql.Connection;
import java.sql.SQLException;

import org.springframework.core.env.Environment;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The server's start: it reads the database configuration, connects to the database and checks
 * the schema, each step a state of the server, and then the server runs. A database that cannot be
 * reached leaves the server in bootstrap, waiting for a configuration that works; a schema that
 * cannot be read fails the start. A server started on an in-memory database because its stored
 * configuration did not work (see {@link ServerLauncher}) waits in bootstrap, and starts again once
 * a configuration is set whose database answers.
 */
public class BootstrapCommanderServer implements Service {
    private static final int CONNECTION_CHECK_SECONDS = 10;

    @Lazywired
    private DatabaseProperties m_databaseProperties;
    @Lazywired
    private Environment m_environment;
    @Lazywired
    private DataSourceManager m_dataSourceManager;
    @Lazywired
    private ServerStatusManager m_serverStatusManager;
    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;
    @Lazywired
    private PlatformTransactionManager m_transactionManager;

    @Override
    public void start() {
        // On the in-memory database of a stored configuration that did not work, the server waits
        // in bootstrap until another configuration is set, and then starts again on that one.
        String unavailable = m_environment.getProperty(ServerLauncher.DATABASE_UNAVAILABLE);
        if (unavailable != null && m_databaseProperties.getUrl().equals(m_environment.getProperty("database.url"))) {
            String message = "Unable to start on the stored database configuration: " + unavailable;
            m_serverStatusManager.updateState(ServerState.bootstrap, message);
            throw EcException.code(ErrorCodes.DatabaseError).message(message).build();
        }
        if (unavailable != null) {
            new WrapperShutdown(false, true).run();
            return;
        }
        m_serverStatusManager.updateState(ServerState.databaseConfiguration,
                "Using the " + m_databaseProperties.getType() + " database configuration");
        m_serverStatusManager.updateState(ServerState.databaseConnection, "Connecting to the database");
        try (Connection connection = m_dataSourceManager.getDataSource().getConnection()) {
            if (!connection.isValid(CONNECTION_CHECK_SECONDS)) {
                throw new SQLException("The connection did not answer within " + CONNECTION_CHECK_SECONDS + " seconds");
            }
        } catch (SQLException e) {
            String message = "Unable to connect to the database: " + e.getMessage();
            m_serverStatusManager.updateState(ServerState.bootstrap, message);
            throw EcException.code(ErrorCodes.DatabaseError).cause(e).message(message).build();
        }
        m_serverStatusManager.updateState(ServerState.databaseSchema, "Checking the database schema");
        try {
            new TransactionTemplate(m_transactionManager).executeWithoutResult(
                    status -> m_systemObjectFactory.findByType(SystemObjectFactory.SERVER));
        } catch (RuntimeException e) {
            String message = "Unable to read the database schema: " + e.getMessage();
            m_serverStatusManager.updateState(ServerState.failed, message);
            throw EcException.code(ErrorCodes.DatabaseError).cause(e).message(message).build();
        }
        m_serverStatusManager.updateState(ServerState.running, "The server is running");
    }

    /**
     * Back to bootstrap, unless the server is already past the point of return, such as stopping.
     */
    @Override
    public void stop() {
        if (!m_serverStatusManager.getServerState().isTerminal()) {
            m_serverStatusManager.updateState(ServerState.bootstrap, "The server's services have stopped");
        }
    }
}
