package com.ralvibex.commander.gwt.client.util;

import com.ralvibex.commander.client.responses.CommanderError;

import org.jetbrains.annotations.NonNls;

/**
 *
 * A logging interface for the Commander ui.
 */
public interface Log {
    /**
     * Each level takes a plain message, a throwable or a CommanderError. Whether it is shown
     * depends on the level set through setLogLevel.
     */
    void debug(@NonNls String message);
    void debug(Throwable throwable);
    void debug(CommanderError error);
    void error(String msg);
    void error(Throwable exception);
    void error(CommanderError error);
    void warn(@NonNls String msg);
    void warn(Throwable exception);
    void warn(CommanderError error);

    /**
     * @return true if debug logging messages should be shown. This function doesn't assume that everyone shows
     * debug messages if error messages are shown.
     */
    boolean isDebugEnabled();

    /**
     * @return true if error messages should be shown.
     */
    boolean isErrorEnabled();

    /**
     * @return true if warning messages should be shown.
     */
    boolean isWarnEnabled();

    /**
     * Sets the logging level to control what categories of messages are shown. Note that if both error and warnings
     * are shown, the debug messages aren't necessarily also to be shown.
     *
     * @param logLevel Lowest logging level to show. If set to debug, all messages are shown.
     */
    void setLogLevel(LogLevel logLevel);

    /**
     * Declared from most to least verbose. setLogLevel shows the given level and the ones declared
     * after it.
     */
    enum LogLevel {
        /**
         * Show all messages.
         */
        DEBUG,

        /**
         * Show warnings and errors, but not debug messages.
         */
        WARN,

        /**
         * Show only errors.
         */
        ERROR
    }
}
