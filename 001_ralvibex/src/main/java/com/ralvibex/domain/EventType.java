package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * When an e-mail notifier sends: as its job or step starts, as it completes, or as a workflow
 * enters its state.
 */
public enum EventType {
    onCompletion, onEnter, onStart;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
        String code() default "InvalidEventType";
    }
}
