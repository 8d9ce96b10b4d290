package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * What a flow state does when entered: runs its task (and completes with it), or waits until it
 * is completed by hand.
 */
public enum FlowStateType {
    task, manual;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
        String code() default "InvalidFlowStateType";
    }
}
