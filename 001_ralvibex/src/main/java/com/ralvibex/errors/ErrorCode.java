package com.ralvibex.errors;

import org.jetbrains.annotations.NotNull;

/**
 * An error code as it is sent to clients in an error's code element.
 */
public interface ErrorCode {
    @NotNull
    String getCode();
}
