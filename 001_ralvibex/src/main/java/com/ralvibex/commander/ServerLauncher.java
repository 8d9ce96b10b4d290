package com.ralvibex.commander;

import com.ralvibex.database.DatabaseType;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.protocol.HttpService;
import com.ralvibex.util.WrapperShutdown;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;

/**
 * A running server: the Spring context of its configuration classes and its HTTP endpoint on the
 * port of the setting "COMMANDER_PORT" (8000 by default, 0 for any free one). The settings given
 * come first, then the system properties and the environment, then the start's defaults: the
 * database is the builtin H2 file "commander" under "data.dir" unless "database.url" or a stored
 * database configuration names another, and agents report to this server on localhost
 * ("server.url"). A stored database configuration that does not work leaves the server in
 * bootstrap, on an in-memory database, until one that works is set. The start installs the hook of
 * shutdownServer, which stops the server.
 */
public final class ServerLauncher {
    /** The setting of a server that waits in bootstrap: why its stored database configuration did not work. */
    public static final String DATABASE_UNAVAILABLE = "database.unavailable";
    private static final Log log = LogFactory.getLog(ServerLauncher.class);

    @NotNull private final ConfigurableApplicationContext m_context;
    @NotNull private final HttpService m_http;
    @NotNull private final WrapperShutdown.Hook m_hook;
    @NotNull private final CountDownLatch m_stopped = new CountDownLatch(1);
    private volatile boolean m_restart;

    private ServerLauncher(@NotNull ConfigurableApplicationContext context, @NotNull HttpService http) {
        m_context = context;
        m_http = http;
        m_hook = (force, restart) -> {
            if (force) {
                System.exit(0);
            }
            // The hook runs on a queue that closing the context ends, so the server stops on a thread of its own.
            new Thread(() -> stop(restart), "shutdown").start();
        };
    }

    /**
     * Builds the context of the configuration classes on the settings and serves HTTP with it.
     */
    @NotNull
    public static ServerLauncher start(@NotNull Map<String, ?> settings, @NotNull Class<?>... configurations)
            throws IOException {
        return start(settings, null, configurations);
    }

    /**
     * @param bound the endpoint to serve with, already bound; when null, one on the port of the settings
     */
    @NotNull
    private static ServerLauncher start(@NotNull Map<String, ?> settings, @Nullable HttpService bound,
                                        @NotNull Class<?>... configurations) throws IOException {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        ConfigurableEnvironment environment = context.getEnvironment();
        environment.getPropertySources().addFirst(new MapPropertySource("settings", new HashMap<>(settings)));
        HttpService http = bound != null ? bound : new HttpService(environment.getProperty("COMMANDER_PORT", Integer.class, 8000));
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("server.url", "http://localhost:" + http.getPort());
        Path dataDirectory = Paths.get(environment.getProperty("data.dir", "data"));
        if (!Files.exists(dataDirectory.resolve("conf").resolve("database.properties"))) {
            defaults.put("database.url", DatabaseType.builtin.getUrl("", "",
                    dataDirectory.resolve("commander").toAbsolutePath().toString()));
        }
        environment.getPropertySources().addLast(new MapPropertySource("defaults", defaults));
        try {
            context.register(configurations);
            context.refresh();
        } catch (RuntimeException e) {
            if (environment.containsProperty("database.url")) {
                http.stop();
                throw e;
            }
            // The stored database configuration does not work: the server waits in bootstrap for one
            // that does, on an in-memory database of its own.
            log.error("Unable to start on the stored database configuration: %s", e.getMessage());
            Map<String, Object> bootstrap = new HashMap<>(settings);
            bootstrap.put("database.url", "jdbc:h2:mem:bootstrap;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE,KEY");
            bootstrap.put(DATABASE_UNAVAILABLE, ExceptionUtils.getRootCauseMessage(e));
            return start(bootstrap, http, configurations);
        }
        ServerLauncher server = new ServerLauncher(context, http);
        WrapperShutdown.setHook(server.m_hook);
        http.start(context);
        log.info("The server answers on port %d", http.getPort());
        return server;
    }

    public int getPort() {
        return m_http.getPort();
    }

    @NotNull
    public ConfigurableApplicationContext getContext() {
        return m_context;
    }

    /**
     * Stops serving and closes the context; the server is started again when asked to restart.
     */
    public void stop(boolean restart) {
        m_restart = restart;
        m_http.stop();
        m_context.close();
        WrapperShutdown.removeHook(m_hook);
        m_stopped.countDown();
    }

    /**
     * Waits until the server has stopped.
     *
     * @return true when it is to start again
     */
    public boolean awaitStop() throws InterruptedException {
        m_stopped.await();
        return m_restart;
    }
}
