package com.ralvibex.timer;

import com.ralvibex.log.Log;
import com.ralvibex.log.LogLevel;

import org.jetbrains.annotations.NotNull;

/**
 * Measures the time a named piece of work takes, from its creation.
 */
public class Timer {
    @NotNull private final String m_name;
    private final long m_start = System.nanoTime();

    public Timer(@NotNull String name) {
        m_name = name;
    }

    /**
     * Logs the time since the timer was made, for debugging.
     */
    public void logElapsed(@NotNull Log log) {
        logElapsed(log, LogLevel.DEBUG);
    }

    /**
     * Logs the time since the timer was made, at the level.
     */
    public void logElapsed(@NotNull Log log, @NotNull LogLevel level) {
        log.log(level, m_name + " took " + (System.nanoTime() - m_start) / 1_000_000 + " ms");
    }
}
