/*
 * Adds the environment's project name and the environment name to the application arguments. Both
 * are required and expanded, with the project name at position 2 and the environment name at
 * position 3.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

/**
 * Arguments that identify the environment of an application tier map.
 */
public interface TierMapArguments extends ApplicationArguments
{
    @ApiArgument(
            description = "The name of the environment.",
            position = 3
    )
    @NotNull
    @Expand
    @RequiredName(code = "InvalidEnvironmentName")
    String getEnvironmentName();

    @ApiArgument(
            description = "The name of the environment's project name.",
            position = 2
    )
    @NotNull
    @Expand
    @RequiredName(code = "InvalidProjectName")
    String getEnvironmentProjectName();
}
