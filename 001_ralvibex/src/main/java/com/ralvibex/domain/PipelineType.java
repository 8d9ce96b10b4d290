package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Whether a pipeline is one of its own or the one a release runs.
 */
public enum PipelineType {
    PIPELINE, RELEASE;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
        String code() default "InvalidPipelineType";
    }
}
