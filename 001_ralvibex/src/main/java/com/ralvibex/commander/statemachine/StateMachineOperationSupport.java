/*
 * Base for the operations here. It adds nothing to EntityCrudSupport except its two constructors,
 * which pass the arguments class and, optionally, the entity types straight to the superclass. For
 * example, the operations here pass Type.job or Type.jobStep.
 */
package com.ralvibex.commander.statemachine;

import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Arguments;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operation that drives a job's state machine.
 */
public class StateMachineOperationSupport<A extends Arguments, R> extends EntityCrudSupport<A, R> {
    public StateMachineOperationSupport(@Nullable Class<A> argumentsClass) {
        super(argumentsClass);
    }

    public StateMachineOperationSupport(@Nullable Class<A> argumentsClass, @NotNull EntityType... types) {
        super(argumentsClass, types);
    }
}
