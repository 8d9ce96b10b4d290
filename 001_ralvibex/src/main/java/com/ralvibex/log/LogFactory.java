/*
 * Wraps java.util.logging loggers in Log objects, naming a class's logger after its fully
 * qualified class name.
 */
package com.ralvibex.log;

import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public final class LogFactory {
    private LogFactory() {
    }

    @NotNull
    public static Log getLog(@NotNull Class<?> owner) {
        return getLog(owner.getName());
    }

    @NotNull
    public static Log getLog(@NotNull String name) {
        return new Log(Logger.getLogger(name));
    }
}
