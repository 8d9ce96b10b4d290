package com.ralvibex.domain;

import com.ralvibex.errors.ErrorCode;
import com.ralvibex.errors.ErrorCodes;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Parameters passed to a container that do not fit what it declares: names it does not know
 * (ParameterMismatch) or required ones not given (ParameterMissing).
 */
public class FormalParameterException extends Exception {
    @NotNull private final ErrorCode m_errorCode;

    public FormalParameterException(@NotNull ErrorCode errorCode, @NotNull Collection<String> names,
                                    @NotNull String containerName) {
        super(String.format("%s '%s' for '%s'", errorCode == ErrorCodes.ParameterMissing
                ? "Missing required parameter(s)" : "Unknown parameter(s)", String.join("', '", names), containerName));
        m_errorCode = errorCode;
    }

    @NotNull
    public ErrorCode getErrorCode() {
        return m_errorCode;
    }
}
