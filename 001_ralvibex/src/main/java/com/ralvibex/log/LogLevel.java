package com.ralvibex.log;

import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;

/**
 * The levels a logger can be set to, each backed by a java.util.logging level.
 */
public enum LogLevel {
    TRACE(Level.FINEST),
    DEBUG(Level.FINE),
    INFO(Level.INFO),
    WARN(Level.WARNING),
    ERROR(Level.SEVERE),
    OFF(Level.OFF);

    @NotNull private final Level m_level;

    LogLevel(@NotNull Level level) {
        m_level = level;
    }

    @NotNull
    Level getLevel() {
        return m_level;
    }

    /**
     * The constant with the highest level that is not above {@code level}; CONFIG gives DEBUG.
     */
    @NotNull
    public static LogLevel of(@NotNull Level level) {
        LogLevel result = TRACE;
        for (LogLevel candidate : values()) {
            if (candidate.m_level.intValue() <= level.intValue()) {
                result = candidate;
            }
        }
        return result;
    }
}
