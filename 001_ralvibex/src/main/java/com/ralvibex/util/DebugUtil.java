package com.ralvibex.util;

public final class DebugUtil {
    private DebugUtil() {
    }

    /**
     * True when the JVM runs with assertions enabled for this package.
     */
    @SuppressWarnings({"AssertWithSideEffects", "ConstantConditions"})
    public static boolean areAssertionsEnabled() {
        boolean enabled = false;
        assert enabled = true;
        return enabled;
    }
}
