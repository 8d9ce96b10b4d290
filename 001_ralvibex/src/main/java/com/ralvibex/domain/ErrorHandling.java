package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * What the failure of a step does to the job: fail it, or nothing (the error counts as a warning
 * for the steps holding it and for the job, and the steps after it run).
 */
public enum ErrorHandling {
    failProcedure, ignore;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
    }
}
