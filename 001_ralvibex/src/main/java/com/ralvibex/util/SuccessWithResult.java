/*
 * Wraps a successful result together with an optional view class and InfosetListener that shape
 * its rendering. SuccessWithoutResult extends it and passes null for all three.
 */
package com.ralvibex.util;

import com.ralvibex.errors.EcException;
import com.ralvibex.infoset.InfosetListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A result, with the view it is rendered in and an optional listener that shapes the rendering.
 */
public class SuccessWithResult<R> implements Outcome<R> {
    @Nullable private final R m_result;
    @Nullable private final Class<?> m_view;
    @Nullable private final InfosetListener m_listener;

    /**
     * The shorter constructors pass null for the view and listener they do not take.
     */
    public SuccessWithResult(@Nullable R result) {
        this(result, null, null);
    }

    public SuccessWithResult(@Nullable R result, @Nullable Class<?> view) {
        this(result, view, null);
    }

    public SuccessWithResult(@Nullable R result, @Nullable Class<?> view, @Nullable InfosetListener listener) {
        m_result = result;
        m_view = view;
        m_listener = listener;
    }

    @Nullable
    @Override
    public R getResult() {
        return m_result;
    }

    /**
     * Null when no view was given.
     */
    @Nullable
    public Class<?> getView() {
        return m_view;
    }

    @Nullable
    public InfosetListener getListener() {
        return m_listener;
    }

    /**
     * Never an error: isError is false, getType is SUCCESS and getFailure is null, whatever the
     * result holds, null included.
     */
    @Override
    public boolean isError() {
        return false;
    }

    @NotNull
    @Override
    public OutcomeType getType() {
        return OutcomeType.SUCCESS;
    }

    @Nullable
    @Override
    public EcException getFailure() {
        return null;
    }
}
