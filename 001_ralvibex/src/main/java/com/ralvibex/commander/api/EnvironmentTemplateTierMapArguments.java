/*
 * Extends the application arguments with the project and the name of an environment template, at
 * positions 2 and 3, both required and expanded. The project name uses the general
 * InvalidProjectName code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface EnvironmentTemplateTierMapArguments extends ApplicationArguments {
    @ApiArgument(description = "The name of the environment's project name.", position = 2)
    @Expand
    @RequiredName(code = "InvalidProjectName")
    @NotNull
    String getEnvironmentProjectName();

    @ApiArgument(description = "The name of the environment template.", position = 3)
    @Expand
    @RequiredName(code = "InvalidEnvironmentTemplateName")
    @NotNull
    String getEnvironmentTemplateName();
}
