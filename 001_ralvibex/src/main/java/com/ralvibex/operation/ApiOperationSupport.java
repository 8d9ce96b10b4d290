package com.ralvibex.operation;

import com.ralvibex.util.Arguments;
import com.ralvibex.util.ConvertUtil;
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

    /**
     * An absent flag as the default; subclasses that import {@link ConvertUtil#unbox} statically
     * reach it through here, since this class's unbox hides it.
     */
    protected boolean unbox(@Nullable Boolean value, boolean defaultValue) {
        return ConvertUtil.unbox(value, defaultValue);
    }

    /**
     * An absent flag as false, as {@link ConvertUtil#unbox(Boolean)} gives it.
     */
    protected boolean unbox(@Nullable Boolean value) {
        return ConvertUtil.unbox(value);
    }
}
