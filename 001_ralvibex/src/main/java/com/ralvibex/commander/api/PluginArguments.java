/*
 * Base argument interface for plugin operations. It carries the required plugin name, which is
 * marked for expansion.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface PluginArguments extends Arguments {

    @NotNull
    @RequiredName
    @Expand
    @ApiArgument(description = "The name of the plugin.")
    String getPluginName();
}
