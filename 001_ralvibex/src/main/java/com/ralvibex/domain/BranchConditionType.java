package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Whether the target of a process dependency also waits on a condition: none, or one that runs it
 * only when the condition, expanded, is not "0" or "false".
 */
public enum BranchConditionType {
    NONE, CUSTOM;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
    }
}
