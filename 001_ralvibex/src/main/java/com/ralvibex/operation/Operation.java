package com.ralvibex.operation;

import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;

import org.jetbrains.annotations.NotNull;

/**
 * One API operation. A context runs it: validateArguments, then perform in a transaction, then post
 * after the commit; rollback and failed when it fails, and last in every case.
 */
public interface Operation<A extends Arguments, R> {
    void setMode(@NotNull CrudMode mode);

    @NotNull
    CrudMode getMode();

    /**
     * The interface its arguments are bound to.
     */
    @NotNull
    Class<A> getArgumentsClass();

    /**
     * The name of the API it serves, e.g. "getProject".
     */
    @NotNull
    String getName();

    @NotNull
    String getLabel(@NotNull OperationContext<A, R> context);

    @NotNull
    Integer getPriority();

    void validateArguments(@NotNull OperationContext<A, R> context) throws InterruptedException;

    void perform(@NotNull OperationContext<A, R> context) throws InterruptedException;

    void post(@NotNull OperationContext<A, R> context) throws InterruptedException;

    void rollback(@NotNull OperationContext<A, R> context, boolean retry) throws InterruptedException;

    void failed(@NotNull OperationContext<A, R> context) throws InterruptedException;

    void last(@NotNull OperationContext<A, R> context) throws InterruptedException;
}
