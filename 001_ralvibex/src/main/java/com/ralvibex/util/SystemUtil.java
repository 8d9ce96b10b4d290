package com.ralvibex.util;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Server settings and facts about the process. A setting is a Java system property or, when no
 * such property is set, the environment variable of the same name.
 */
public final class SystemUtil {
    /** The setting that puts the server in clustered mode when "true". */
    static final String CLUSTER_SETTING = "COMMANDER_CLUSTERED";

    private SystemUtil() {
    }

    @Nullable
    public static String getProperty(@NotNull String name) {
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }

    @NotNull
    public static String getProperty(@NotNull String name, @NotNull String defaultValue) {
        String value = getProperty(name);
        return value != null ? value : defaultValue;
    }

    /**
     * True when this server runs as a node of a cluster rather than on its own.
     */
    public static boolean isCluster() {
        return Boolean.parseBoolean(getProperty(CLUSTER_SETTING));
    }

    public static boolean isWindows() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }

    /**
     * Passes each system property to the visitor, in name order.
     */
    public static void visitSystemProperties(@NotNull BiConsumer<String, String> visitor) {
        Map<String, String> sorted = new TreeMap<>();
        System.getProperties().forEach((key, value) -> sorted.put(String.valueOf(key), String.valueOf(value)));
        sorted.forEach(visitor);
    }

    /**
     * Passes each environment variable to the visitor, in name order.
     */
    public static void visitEnvionmentVariables(@NotNull BiConsumer<String, String> visitor) {
        new TreeMap<>(System.getenv()).forEach(visitor);
    }
}
