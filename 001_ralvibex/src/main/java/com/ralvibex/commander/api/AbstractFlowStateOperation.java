package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on a state of a flow; the flow state is the entity type.
 */
abstract class AbstractFlowStateOperation<A extends FlowStateArguments, R> extends AbstractFlowOperation<A, R> {
    protected AbstractFlowStateOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.flowState);
    }
}
