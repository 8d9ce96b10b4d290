package com.ralvibex.util;

import com.ralvibex.errors.EcException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SuccessWithoutResult<R> implements Outcome<R> {
    @Nullable
    @Override
    public R getResult() {
        return null;
    }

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
