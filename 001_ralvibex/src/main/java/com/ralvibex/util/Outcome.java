package com.ralvibex.util;

import com.ralvibex.errors.EcException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How an operation ended: with a result (possibly none) or with a failure.
 */
public interface Outcome<R> {
    @Nullable
    R getResult();

    boolean isError();

    @NotNull
    OutcomeType getType();

    @Nullable
    EcException getFailure();
}
