package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Whether the target of a process dependency runs once its source has finished: always, only
 * while the job has not failed, or only once it has.
 */
public enum BranchType {
    ALWAYS, SUCCESS, ERROR;

    /**
     * The branch type of a dependency created without one.
     */
    public static BranchType getDefault() {
        return SUCCESS;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
    }
}
