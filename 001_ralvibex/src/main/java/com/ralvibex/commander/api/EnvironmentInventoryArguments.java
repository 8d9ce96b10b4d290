/*
 * Combines the application-revision and environment arguments and adds a required, expanded
 * application name at position 2, reported as InvalidApplicationName when invalid.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface EnvironmentInventoryArguments extends ApplicationRevisionArguments, EnvironmentArguments {
    @ApiArgument(description = "The name of the application.", position = 2)
    @Expand
    @RequiredName(code = "InvalidApplicationName")
    @NotNull
    String getApplicationName();
}
