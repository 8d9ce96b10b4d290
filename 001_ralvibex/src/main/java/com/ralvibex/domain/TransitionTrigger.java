package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * When a workflow takes a transition out of its active state: as the state is entered (onEnter),
 * once its sub-job or sub-workflow has started (onStart), once that has completed (onCompletion),
 * or when a user takes it (manual).
 */
public enum TransitionTrigger {
    manual, onCompletion, onEnter, onStart;

    /**
     * The trigger of a transition made without one.
     */
    @NotNull
    public static TransitionTrigger getDefault() {
        return onCompletion;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
    }
}
