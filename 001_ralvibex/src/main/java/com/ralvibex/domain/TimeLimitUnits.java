/*
 * Units a time limit counts in; the nested runtime annotation Optional marks getters that return
 * them, as TimeLimitArguments does.
 */
package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public enum TimeLimitUnits {
    hours, minutes, seconds;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
    }
}
