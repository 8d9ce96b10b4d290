package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.persistence.EntityType;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on the transitions of workflow states; the transition is the default
 * entity type.
 */
abstract class AbstractTransitionOperation<A extends TransitionArguments, R> extends AbstractStateOperation<A, R> {
    protected AbstractTransitionOperation() {
    }

    protected AbstractTransitionOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.transition);
    }

    protected AbstractTransitionOperation(@NotNull Class<A> argClass, @NotNull EntityType... types) {
        super(argClass, types);
    }
}
