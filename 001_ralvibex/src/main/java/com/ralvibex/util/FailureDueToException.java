/*
 * An Outcome that always represents a failure. It has no result, reports itself as an error of
 * type FAILURE, and carries an EcException.
 */
package com.ralvibex.util;

import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A failure. Any exception other than an EcException is reported as an InternalError.
 */
public class FailureDueToException<R> implements Outcome<R> {
    @NotNull private final EcException m_failure;

    public FailureDueToException(@NotNull Exception exception) {
        // Any other exception becomes an InternalError whose message is the exception's toString,
        // with the exception kept as cause so its stack trace is not lost.
        m_failure = exception instanceof EcException ? (EcException) exception
                : EcException.code(ErrorCodes.InternalError).message(String.valueOf(exception)).cause(exception).build();
    }

    @Nullable
    @Override
    public R getResult() {
        return null;
    }

    @Override
    public boolean isError() {
        return true;
    }

    @NotNull
    @Override
    public OutcomeType getType() {
        return OutcomeType.FAILURE;
    }

    @NotNull
    @Override
    public EcException getFailure() {
        return m_failure;
    }
}
