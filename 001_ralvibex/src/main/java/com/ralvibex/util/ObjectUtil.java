package com.ralvibex.util;

import org.jetbrains.annotations.Nullable;

public final class ObjectUtil {
    private ObjectUtil() {
    }

    /**
     * The first argument that is not null, or null when all are.
     */
    @SafeVarargs
    @Nullable
    public static <T> T firstNonNull(T... values) {
        for (T value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
