/*
 * Plugin arguments plus an optional promoted flag; PromotePluginOperation passes true as the
 * default when the flag is absent.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalBoolean;

import org.jetbrains.annotations.Nullable;

public interface PromotePluginArguments extends PluginArguments {

    @Nullable
    @OptionalBoolean
    @ApiArgument(description = "True if the plugin should be promoted, otherwise false.")
    Boolean getPromoted();
}
