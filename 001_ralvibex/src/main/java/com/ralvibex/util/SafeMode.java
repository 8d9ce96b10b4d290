/*
 * Three modes, none, restart and shutdown, with a nested runtime method marker named Optional.
 */
package com.ralvibex.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public enum SafeMode {
    none, restart, shutdown;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
    }
}
