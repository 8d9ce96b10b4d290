package com.ralvibex.util;

import com.ralvibex.errors.ErrorCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A property path that cannot be resolved, set or expanded; the caller turns it into the error
 * reported for its argument.
 */
public class PropertyException extends RuntimeException {
    @NotNull private final ErrorCode m_errorCode;

    /**
     * @param path the property path the failure is about
     */
    public PropertyException(@NotNull ErrorCode errorCode, @Nullable String path, @NotNull String format,
                             Object... args) {
        super(String.format(format, args));
        m_errorCode = errorCode;
    }

    @NotNull
    public ErrorCode getErrorCode() {
        return m_errorCode;
    }
}
