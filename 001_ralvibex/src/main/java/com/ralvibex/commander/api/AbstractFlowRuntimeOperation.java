package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.operation.EntityCrudSupport;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on a run of a flow; the flow runtime is the entity type.
 */
abstract class AbstractFlowRuntimeOperation<A extends FlowRuntimeArguments, R> extends EntityCrudSupport<A, R> {
    protected AbstractFlowRuntimeOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.flowRuntime);
    }
}
