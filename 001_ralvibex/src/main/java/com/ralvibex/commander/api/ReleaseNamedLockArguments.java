package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalNumber;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The lock name is required. The delay is optional and must be at least 0. A null or zero delay
 * releases the lock at once.
 */
public interface ReleaseNamedLockArguments extends Arguments {
    /**
     * Gets the delay in seconds.
     *
     * @return the delay, or {@code null} if the delay is not specified
     */
    @OptionalNumber(min = 0)
    @Nullable
    @ApiArgument(description = "The number of seconds to delay releasing the lock.")
    Integer getDelay();

    /**
     * Gets the name of the lock to release.
     *
     * @return the name
     */
    @RequiredName(code = "InvalidName")
    @NotNull
    @ApiArgument(description = "The name of the lock.")
    String getLockName();
}
