package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.workflow.StateArguments;
import com.ralvibex.persistence.EntityType;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on the states of workflows; the state is the default entity type.
 */
abstract class AbstractStateOperation<A extends StateArguments, R> extends AbstractWorkflowOperation<A, R> {
    protected AbstractStateOperation() {
    }

    protected AbstractStateOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.state);
    }

    protected AbstractStateOperation(@NotNull Class<A> argClass, @NotNull EntityType... types) {
        super(argClass, types);
    }
}
