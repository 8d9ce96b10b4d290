package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on a transition of a flow state; the flow transition is the entity type.
 */
abstract class AbstractFlowTransitionOperation<A extends FlowTransitionArguments, R> extends AbstractFlowOperation<A, R> {
    protected AbstractFlowTransitionOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.flowTransition);
    }
}
