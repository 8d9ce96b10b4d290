/*
 * Wraps another context's outcome and reads it on every call rather than capturing it, so the
 * answers change once the delegate has run. Before the delegate has an outcome, there is no result
 * and no failure, and the outcome counts as a success that is not an error.
 */
package com.ralvibex.operation;

import com.ralvibex.errors.EcException;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.OutcomeType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The outcome of another context, one chained to run after the current operation. It reads the
 * delegate's outcome once that has run.
 */
public class DelegatedOutcome<R> implements Outcome<R> {
    @NotNull private final OperationContext<?, ?> m_delegate;

    public DelegatedOutcome(@NotNull OperationContext<?, ?> delegate) {
        m_delegate = delegate;
    }

    @NotNull
    public OperationContext<?, ?> getDelegate() {
        return m_delegate;
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public R getResult() {
        Outcome<?> outcome = m_delegate.getOutcome();
        // The cast is unchecked, so a result of the wrong type only fails where the caller uses it
        // as R.
        return outcome == null ? null : (R) outcome.getResult();
    }

    @Override
    public boolean isError() {
        Outcome<?> outcome = m_delegate.getOutcome();
        // A delegate that has not run yet is not an error.
        return outcome != null && outcome.isError();
    }

    @NotNull
    @Override
    public OutcomeType getType() {
        // Only FAILURE or SUCCESS is reported, so a delegate that has not run yet reads as
        // SUCCESS.
        return isError() ? OutcomeType.FAILURE : OutcomeType.SUCCESS;
    }

    @Nullable
    @Override
    public EcException getFailure() {
        Outcome<?> outcome = m_delegate.getOutcome();
        return outcome == null ? null : outcome.getFailure();
    }
}
