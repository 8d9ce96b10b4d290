package com.ralvibex.log;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Diagnostic context of the current thread: named values, such as the job being worked on, that
 * describe what the thread's log messages are about.
 */
public final class MDC {
    private static final ThreadLocal<Map<String, String>> s_context = ThreadLocal.withInitial(HashMap::new);

    private MDC() {
    }

    public static void put(@NotNull String key, @NotNull String value) {
        s_context.get().put(key, value);
    }

    public static void remove(@NotNull String key) {
        s_context.get().remove(key);
    }
}
