package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on a step of a procedure.
 */
abstract class AbstractStepOperation<A extends StepArguments, R> extends AbstractProcedureOperation<A, R> {
    protected AbstractStepOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.procedureStep);
    }
}
