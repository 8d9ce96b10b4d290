package com.ralvibex.log;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * A named logger. Messages given with arguments are String.format patterns.
 */
public class Log {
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

    private void write(@NotNull Level level, Throwable cause, String format, Object... args) {
        if (m_logger.isLoggable(level)) {
            m_logger.log(level, args.length == 0 ? format : String.format(format, args), cause);
        }
    }
}
