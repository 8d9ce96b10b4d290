package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The kind of process a PROCESS task runs: an application's, or another (a master component's).
 */
public enum TaskProcessType {
    APPLICATION, OTHER;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
        String code() default "InvalidTaskProcessType";
    }
}
