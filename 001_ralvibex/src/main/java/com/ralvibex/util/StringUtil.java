package com.ralvibex.util;

import org.jetbrains.annotations.Nullable;

public final class StringUtil {
    private StringUtil() {
    }

    /**
     * True for null and for the empty string.
     */
    public static boolean isEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }
}
