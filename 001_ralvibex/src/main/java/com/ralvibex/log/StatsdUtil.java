package com.ralvibex.log;

import org.jetbrains.annotations.NotNull;
import org.ubercraft.statsd.StatsdLogger;

/**
 * Statistics for a statsd server at the host and port of the settings "statsd.host" (default
 * localhost) and "statsd.port"; without a port, statistics are off.
 */
public final class StatsdUtil {
    private StatsdUtil() {
    }

    public static boolean isStatsdEnabled() {
        return System.getProperty("statsd.port") != null;
    }

    /**
     * The logger of a key, such as "jobs.startedJobs".
     */
    @NotNull
    public static StatsdLogger get(@NotNull String key) {
        return new StatsdLogger("commander." + key, System.getProperty("statsd.host", "localhost"),
                Integer.getInteger("statsd.port", 8125));
    }
}
