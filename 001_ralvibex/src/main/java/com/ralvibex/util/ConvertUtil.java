/*
 * Turns nullable Boolean, Integer and Long into primitives, giving false or the caller's default
 * where the value is null, so callers need no null check before unboxing.
 */
package com.ralvibex.util;

import org.jetbrains.annotations.Nullable;

/**
 * Unboxing that gives a default value for null.
 */
public final class ConvertUtil {
    private ConvertUtil() {
    }

    /**
     * False for null.
     */
    public static boolean unbox(@Nullable Boolean value) {
        return value != null && value;
    }

    public static boolean unbox(@Nullable Boolean value, boolean defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static int unbox(@Nullable Integer value, int defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static long unbox(@Nullable Long value, long defaultValue) {
        return value == null ? defaultValue : value;
    }
}
