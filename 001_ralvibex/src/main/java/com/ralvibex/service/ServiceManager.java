package com.ralvibex.service;

import com.ralvibex.commander.ServerState;
import com.ralvibex.dao.ServerStatusManager;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.WrapperShutdown;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.SmartLifecycle;

/**
 * Starts and stops the server's services by name. When the server's context has been built it
 * starts the server itself, the service "commanderServer" (the bean "bootstrapCommanderServer"),
 * and installs the shutdown hook that closes the context; when the context closes, the server is
 * stopping and its services stop, the last started first.
 */
public class ServiceManager implements SmartLifecycle {
    private static final Log log = LogFactory.getLog(ServiceManager.class);
    private static final String COMMANDER_SERVER = "commanderServer";

    @Lazywired
    private ApplicationContext m_applicationContext;
    @Lazywired
    private ServerStatusManager m_serverStatusManager;

    /** The running services, in the order they started. */
    @NotNull private final Map<String, Service> m_services = new LinkedHashMap<>();
    @Nullable private WrapperShutdown.Hook m_shutdownHook;

    /**
     * Starts the service under the name, unless a service of that name runs.
     */
    public synchronized void start(@NotNull String name, @NotNull Service service) {
        if (!m_services.containsKey(name)) {
            service.start();
            m_services.put(name, service);
        }
    }

    /**
     * Starts the service under its type's name: the given one, else the bean of the type.
     */
    public <T extends Service> void start(@NotNull Class<T> type, @Nullable T service) {
        start(type.getName(), service != null ? service : m_applicationContext.getBean(type));
    }

    public synchronized void stop(@NotNull String name) {
        Service service = m_services.remove(name);
        if (service != null) {
            service.stop();
        }
    }

    public void stop(@NotNull Class<? extends Service> type) {
        stop(type.getName());
    }

    @Override
    public synchronized void start() {
        ConfigurableApplicationContext context = (ConfigurableApplicationContext) m_applicationContext;
        // The hook runs on a queue that closing the context ends, so the context closes on a thread of its own.
        m_shutdownHook = (force, restart) -> new Thread(context::close, "shutdown").start();
        WrapperShutdown.setHook(m_shutdownHook);
        try {
            start(COMMANDER_SERVER, m_applicationContext.getBean("bootstrapCommanderServer", Service.class));
        } catch (RuntimeException e) {
            // The server's state tells why; it waits in that state for what can make it start.
            log.error(e, "The server did not start: %s", e.getMessage());
        }
    }

    @Override
    public synchronized void stop() {
        m_serverStatusManager.updateState(ServerState.stopping, "Stopping the server");
        List<String> names = new ArrayList<>(m_services.keySet());
        for (int i = names.size() - 1; i >= 0; i--) {
            stop(names.get(i));
        }
        if (m_shutdownHook != null) {
            WrapperShutdown.removeHook(m_shutdownHook);
            m_shutdownHook = null;
        }
    }

    @Override
    public synchronized boolean isRunning() {
        return m_shutdownHook != null;
    }

    /**
     * Started after, and stopped before, every other part of the server.
     */
    @Override
    public int getPhase() {
        return Integer.MAX_VALUE;
    }
}
