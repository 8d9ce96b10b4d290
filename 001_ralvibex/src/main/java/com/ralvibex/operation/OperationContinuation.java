package com.ralvibex.operation;

import com.ralvibex.util.Arguments;

import org.jetbrains.annotations.NotNull;

/**
 * Work that runs after the current operation has committed, in the order it was chained.
 */
public interface OperationContinuation {
    /**
     * Chains an operation that runs, and is waited for, after the current one.
     */
    @NotNull
    <A2 extends Arguments, R2> OperationContext<A2, R2> chain(@NotNull ContextFactory factory,
                                                              @NotNull Operation<A2, R2> operation);

    /**
     * @param block false to start the chained operation without waiting for it
     */
    @NotNull
    <A2 extends Arguments, R2> OperationContext<A2, R2> chain(@NotNull ContextFactory factory,
                                                              @NotNull Operation<A2, R2> operation, boolean block);
}
