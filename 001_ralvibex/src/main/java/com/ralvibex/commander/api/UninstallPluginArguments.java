/*
 * Adds an optional, non-negative uninstall timeout to the common plugin arguments.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalNumber;

import org.jetbrains.annotations.Nullable;

public interface UninstallPluginArguments extends PluginArguments {

    /**
     * When null, UninstallPluginOperation falls back to the request context's timeout.
     */
    @ApiArgument(description = "The optional amount of time to wait for the uninstall to complete." +
            " If not specified, defaults to the overall request timeout.")
    @Nullable
    @OptionalNumber(min = 0)
    Long getTimeout();
}
