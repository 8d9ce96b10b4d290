/*
 * Arguments for acquiring a named lock: a required lock name at position 0, rejected with
 * InvalidArgument if invalid, and an optional create flag at position 1 that the operation treats
 * as false when absent.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AcquireNamedLockArguments extends Arguments {
    @ApiArgument(description = "The name of the lock.", position = 0)
    @NotNull
    @RequiredName(code = "InvalidArgument")
    String getLockName();

    @ApiArgument(description = "True to create the lock if it doesn't exist.", position = 1)
    @Nullable
    @OptionalBoolean
    Boolean getCreate();
}
