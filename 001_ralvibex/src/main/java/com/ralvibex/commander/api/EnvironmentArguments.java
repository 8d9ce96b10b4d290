/*
 * Adds a required, expanded environment name at position 1 to the project arguments; a missing or
 * invalid name is reported with the InvalidEnvironmentName code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface EnvironmentArguments extends ProjectArguments {
    @ApiArgument(description = "The name of the environment.", position = 1)
    @Expand
    @RequiredName(code = "InvalidEnvironmentName")
    @NotNull
    String getEnvironmentName();
}
