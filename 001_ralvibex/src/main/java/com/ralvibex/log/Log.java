package com.ralvibex.log;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * A named logger. Messages given with arguments are String.format patterns.
 */
public class Log {
    /**
     * Loggers whose level was set here. java.util.logging keeps loggers only weakly, so without
     * this a logger no class holds would lose its level.
     */
    private static final Set<Logger> s_leveledLoggers = ConcurrentHashMap.newKeySet();

    @NotNull private final Logger m_logger;

    Log(@NotNull Logger logger) {
        m_logger = logger;
    }

    public boolean isDebugEnabled() {
        return m_logger.isLoggable(Level.FINE);
    }

    public boolean isTraceEnabled() {
        return m_logger.isLoggable(Level.FINEST);
    }

    public void trace(String format, Object... args) {
        write(Level.FINEST, null, format, args);
    }

    public void trace(Throwable cause) {
        write(Level.FINEST, cause, String.valueOf(cause));
    }

    public void debug(String message) {
        write(Level.FINE, null, message);
    }

    public void debug(String format, Object... args) {
        write(Level.FINE, null, format, args);
    }

    public void info(String message) {
        write(Level.INFO, null, message);
    }

    public void info(String format, Object... args) {
        write(Level.INFO, null, format, args);
    }

    public void warn(String format, Object... args) {
        write(Level.WARNING, null, format, args);
    }

    public void error(String format, Object... args) {
        write(Level.SEVERE, null, format, args);
    }

    public void error(Throwable cause) {
        write(Level.SEVERE, cause, String.valueOf(cause));
    }

    public void error(Throwable cause, String format, Object... args) {
        write(Level.SEVERE, cause, format, args);
    }

    /**
     * Logs the message as it is at the given level; OFF logs nothing.
     */
    public void log(@NotNull LogLevel level, String message) {
        if (level != LogLevel.OFF) {
            write(level.getLevel(), null, message);
        }
    }

    /**
     * Sets this logger's level and returns the level it had, inherited or its own. The handlers it
     * writes through (the console's is at INFO) are lowered to the level where they stand above it.
     */
    @NotNull
    public LogLevel setLevel(@NotNull LogLevel level) {
        Logger withLevel = m_logger;
        while (withLevel.getLevel() == null && withLevel.getParent() != null) {
            withLevel = withLevel.getParent();
        }
        LogLevel old = LogLevel.of(withLevel.getLevel() != null ? withLevel.getLevel() : Level.INFO);
        m_logger.setLevel(level.getLevel());
        s_leveledLoggers.add(m_logger);
        for (Logger writing = m_logger; writing != null;
             writing = writing.getUseParentHandlers() ? writing.getParent() : null) {
            for (Handler handler : writing.getHandlers()) {
                if (handler.getLevel().intValue() > level.getLevel().intValue()) {
                    handler.setLevel(level.getLevel());
                }
            }
        }
        return old;
    }

    private void write(@NotNull Level level, Throwable cause, String format, Object... args) {
        if (m_logger.isLoggable(level)) {
            m_logger.log(level, args.length == 0 ? format : String.format(format, args), cause);
        }
    }
}
