package com.ralvibex.commander.api;

import com.ralvibex.errors.ErrorCode;

import org.jetbrains.annotations.NotNull;

/**
 * A workflow name that its template cannot give: one with a '/', an empty one or one another
 * workflow of the project has.
 */
public class InvalidWorkflowNameException extends Exception {
    @NotNull private final ErrorCode m_errorCode;

    public InvalidWorkflowNameException(@NotNull ErrorCode errorCode, @NotNull String format, Object... args) {
        super(String.format(format, args));
        m_errorCode = errorCode;
    }

    @NotNull
    public ErrorCode getErrorCode() {
        return m_errorCode;
    }
}
