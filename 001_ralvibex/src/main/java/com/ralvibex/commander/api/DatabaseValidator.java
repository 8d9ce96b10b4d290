/*
 * Validates database settings by really connecting. It checks that a URL is set, builds the named
 * JDBC driver by reflection, runs driver.connect as a task submitted to the data source manager,
 * and waits at most CONNECT_SECONDS for it. Each failure becomes an EcException with
 * DatabaseError: no URL, a driver class that cannot be made, a driver that rejects the URL, a
 * connection error or a timeout. On success the method returns normally, and the test connection
 * is already closed.
 */
package com.ralvibex.commander.api;

import com.ralvibex.database.DataSourceManager;
import com.ralvibex.domain.DatabaseProperties;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

/**
 * Checks database settings by connecting, with their type's JDBC driver (or the custom one), to
 * the database they name, on a worker thread of the data source manager.
 */
public class DatabaseValidator {
    /**
     * Upper bound, in seconds, on the wait for the connect task; the same number appears in the
     * timeout message.
     */
    private static final int CONNECT_SECONDS = 30;

    @Lazywired
    private DataSourceManager m_dataSourceManager;

    /**
     * @throws EcException DatabaseError when the settings name no database, the driver is not
     *                     there or does not take the URL, or the database cannot be connected to
     */
    public void validate(@NotNull DatabaseProperties databaseProperties) throws InterruptedException {
        String url = databaseProperties.getUrl();
        String driverName = databaseProperties.getDriver();
        if (StringUtil.isEmpty(url)) {
            throw EcException.code(ErrorCodes.DatabaseError)
                    .message("The %s database configuration names no database: it needs a host name", databaseProperties.getType())
                    .build();
        }
        Driver driver;
        try {
            // The driver is built straight from its class name, so it need not be registered with
            // DriverManager. ClassCastException covers a class that is not a Driver, and
            // LinkageError covers one that fails to load or initialise.
            driver = (Driver) Class.forName(driverName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
            throw EcException.code(ErrorCodes.DatabaseError).cause(e)
                    .message("The JDBC driver '%s' is not available: %s", driverName, e).build();
        }
        Properties login = new Properties();
        // A missing user name is sent as an empty string.
        login.setProperty("user", StringUtil.nullToEmpty(databaseProperties.getUserName()));
        login.setProperty("password", databaseProperties.getPlaintextPassword());
        Future<Boolean> connected = m_dataSourceManager.submit(() -> {
            // Under JDBC, Driver.connect returns null when the driver does not take the URL, which
            // becomes the false result checked below; try-with-resources closes a real connection
            // at once.
            try (Connection connection = driver.connect(url, login)) {
                return connection != null;
            }
        });
        try {
            if (!connected.get(CONNECT_SECONDS, TimeUnit.SECONDS)) {
                throw EcException.code(ErrorCodes.DatabaseError)
                        .message("The JDBC driver '%s' does not take the URL '%s'", driverName, url).build();
            }
        } catch (ExecutionException e) {
            // An SQLException from connect is unwrapped so that its own message reaches the
            // caller; any other failure keeps the ExecutionException as the cause.
            Throwable cause = e.getCause() instanceof SQLException ? e.getCause() : e;
            throw EcException.code(ErrorCodes.DatabaseError).cause(cause)
                    .message("Unable to connect to the database at '%s': %s", url, cause.getMessage()).build();
        } catch (TimeoutException e) {
            // Cancelling with interruption signals the worker thread that may still be waiting on
            // the database; the task's result is never read.
            connected.cancel(true);
            throw EcException.code(ErrorCodes.DatabaseError)
                    .message("The database at '%s' did not answer within %d seconds", url, CONNECT_SECONDS).build();
        }
    }
}
