/*
 * Lists the reasons a step can end in error and nests a marker annotation that can be placed only
 * on methods.
 */
package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Why a step ended in error.
 */
public enum StepErrorCode {
    ABORTED, AGENT_IO_ERROR, NONEXISTENT_RESOURCE, NONEXISTENT_WORKSPACE, PROPERTY_REFERENCE_ERROR, TIMEOUT;

    /**
     * Runtime retention keeps the marker visible to reflection while the program runs.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
    }
}
