/*
 * Ranks a job's urgency. Its numeric value is the constant's position: low 0, normal 1, high 2,
 * highest 3.
 */
package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * How urgently a job's steps are run; higher numbers first.
 */
public enum JobPriority {
    low, normal, high, highest;

    @NotNull
    public Integer getNumericValue() {
        // Taken from declaration order, so moving or inserting a constant changes the numeric
        // values.
        return ordinal();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
    }
}
