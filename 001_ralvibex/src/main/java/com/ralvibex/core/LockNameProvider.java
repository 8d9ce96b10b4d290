package com.ralvibex.core;

import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.Arguments;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * An operation that names, per run, the locks it must hold while it runs.
 */
public interface LockNameProvider<A extends Arguments, R> {
    @NotNull
    Collection<String> getLockNames(@NotNull OperationContext<A, R> context);
}
