package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * When the target of a process dependency runs after its source: always, or only after the source
 * succeeded, or only after it failed.
 */
public enum BranchType {
    ALWAYS, SUCCESS, ERROR;

    /**
     * The branch type of a dependency created without one.
     */
    public static BranchType getDefault() {
        return ALWAYS;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
    }
}
