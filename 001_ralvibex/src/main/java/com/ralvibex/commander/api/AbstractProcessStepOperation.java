package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on a step of a process.
 */
abstract class AbstractProcessStepOperation<A extends ProcessStepArguments, R> extends AbstractProcessOperation<A, R> {
    protected AbstractProcessStepOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.processStep);
    }
}
