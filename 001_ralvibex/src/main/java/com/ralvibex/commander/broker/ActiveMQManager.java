/*
 * Starts an embedded Artemis broker with persistence, security and JMX management turned off. It
 * accepts in-VM connections at the URL and uses a fresh temporary directory as its instance
 * folder. Stopping shuts the broker down and deletes that folder. Start, stop and getServer are
 * synchronized on the manager, so the server and directory fields are read and changed under one
 * lock.
 */
package com.ralvibex.commander.broker;

import com.ralvibex.service.Service;

import java.io.File;
import java.nio.file.Files;

import org.apache.activemq.artemis.core.config.Configuration;
import org.apache.activemq.artemis.core.config.impl.ConfigurationImpl;
import org.apache.activemq.artemis.core.server.ActiveMQServer;
import org.apache.activemq.artemis.core.server.ActiveMQServers;
import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the server's embedded message broker, reached in the server's own process at
 * {@link #URL}; it keeps nothing on disk.
 */
public class ActiveMQManager implements Service {
    /**
     * Where clients in the server's process reach the broker.
     */
    public static final String URL = "vm://0";

    /**
     * Set by start and cleared by stop.
     */
    @Nullable private ActiveMQServer m_server;

    /**
     * The broker's temporary instance folder; stop deletes it.
     */
    @Nullable private File m_directory;

    @Override
    public synchronized void start() {
        try {
            // A new temporary directory is made on each start, so a restart does not reuse the
            // folder of an earlier run.
            File directory = Files.createTempDirectory("broker").toFile();
            m_directory = directory;
            Configuration configuration = new ConfigurationImpl()
                    .setPersistenceEnabled(false)
                    .setSecurityEnabled(false)
                    .setJMXManagementEnabled(false)
                    .addAcceptorConfiguration("in-vm", URL);
            configuration.setBrokerInstance(directory);
            m_server = ActiveMQServers.newActiveMQServer(configuration);
            m_server.start();
        } catch (Exception e) {
            // Any failure, checked or unchecked, becomes an IllegalStateException that carries the
            // cause.
            throw new IllegalStateException("The message broker did not start: " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized void stop() {
        if (m_server != null) {
            try {
                m_server.stop();
            } catch (Exception e) {
                throw new IllegalStateException("The message broker did not stop: " + e.getMessage(), e);
            } finally {
                m_server = null;
                FileUtils.deleteQuietly(m_directory);
                m_directory = null;
            }
        }
    }

    /**
     * The broker, or null while it is not running.
     */
    @Nullable
    public synchronized ActiveMQServer getServer() {
        return m_server;
    }

    @NotNull
    @Override
    public String toString() {
        return "ActiveMQManager[" + (m_server == null ? "stopped" : URL) + "]";
    }
}
