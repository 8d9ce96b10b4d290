package com.ralvibex.operation;

import com.ralvibex.context.Context;
import com.ralvibex.domain.Session;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.HashValueMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the contexts operations run in, and argument objects bound to raw values.
 */
public interface ContextFactory {
    /**
     * @param parent  the context the new one is started from, whose session and advisory messages
     *                it shares; null for none
     * @param session the session to run with, or null for the parent's
     */
    @NotNull
    <A extends Arguments, R> OperationContext<A, R> createContext(@NotNull Operation<A, R> operation,
                                                                  @Nullable Context<?> parent,
                                                                  @Nullable Session session);

    /**
     * As {@link #createContext}, for work the server does on its own behalf: no permission check.
     */
    @NotNull
    <A extends Arguments, R> OperationContext<A, R> createPrivilegedContext(@NotNull Operation<A, R> operation,
                                                                            @Nullable Context<?> parent,
                                                                            @Nullable Session session);

    /**
     * @param copy whether to bind a copy of the values, leaving the given map untouched
     */
    @NotNull
    <A extends Arguments> A createArguments(@NotNull Class<A> type, @NotNull HashValueMap values, boolean copy);
}
