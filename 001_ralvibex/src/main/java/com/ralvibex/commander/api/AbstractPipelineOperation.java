package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on a pipeline; the pipeline is the entity type.
 */
abstract class AbstractPipelineOperation<A extends PipelineArguments, R> extends AbstractProjectOperation<A, R> {
    protected AbstractPipelineOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.pipeline);
    }
}
