package com.ralvibex.commander;

import com.ralvibex.commander.config.ApiConfiguration;
import com.ralvibex.commander.config.FrameworkConfiguration;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * Starts the server: the API's operations and the framework's beans, on the settings of the
 * properties file of the system property "settings" ("commander.properties" in the working
 * directory, when there is one) and the system properties, which override them. It runs until
 * shutdownServer stops it, and starts it again when that asks for a restart.
 */
public final class CommanderMain {
    /** The configuration classes of the server's context. */
    public static final Class<?>[] CONFIGURATIONS = {ApiConfiguration.class, FrameworkConfiguration.class};

    private CommanderMain() {
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        boolean restart;
        do {
            restart = ServerLauncher.start(readSettings(), CONFIGURATIONS).awaitStop();
        } while (restart);
        System.exit(0);
    }

    /**
     * The settings of the properties file, overridden by the system properties.
     */
    @NotNull
    static Map<String, Object> readSettings() throws IOException {
        Properties settings = new Properties();
        Path file = Paths.get(System.getProperty("settings", "commander.properties"));
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                settings.load(reader);
            }
        }
        settings.putAll(System.getProperties());
        Map<String, Object> values = new HashMap<>();
        settings.forEach((name, value) -> values.put(String.valueOf(name), value));
        return values;
    }
}
