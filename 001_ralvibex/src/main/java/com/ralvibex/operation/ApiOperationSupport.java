package com.ralvibex.operation;

import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operation offered through the API, able to chain other operations.
 */
public class ApiOperationSupport<A extends Arguments, R> extends TransactionalOperationSupport<A, R> {
    @Lazywired
    protected ContextFactory m_contextFactory;

    public ApiOperationSupport() {
    }

    public ApiOperationSupport(@Nullable Class<A> argumentsClass) {
        super(argumentsClass);
    }

    /**
     * An absent string argument as the empty string.
     */
    @NotNull
    protected String unbox(@Nullable String value) {
        return value == null ? "" : value;
    }
}
