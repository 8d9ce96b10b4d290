package com.ralvibex.log;

import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public final class LogUtil {
    /** Messages about the server's state changes, such as starting or stopping its services. */
    @NotNull public static final Log serverStatus = new Log(Logger.getLogger("serverStatus"));

    private LogUtil() {
    }
}
