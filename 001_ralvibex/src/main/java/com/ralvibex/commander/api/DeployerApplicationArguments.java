/*
 * Adds the application being deployed to the project and optional release inherited from
 * DeployerContainerArguments. The application name is required and checked as a name; its project
 * name may be left out.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeployerApplicationArguments extends DeployerContainerArguments {
    @ApiArgument(description = "The name of the application", position = 1)
    @Expand
    @NotNull
    @RequiredName(code = "InvalidApplicationName")
    public String getApplicationName();

    @ApiArgument(description = "The name of the project containing specified application. If not specified, it is defaulted to the release project name.")
    @Nullable
    @Expand
    @OptionalName(code = "InvalidProjectName")
    public String getApplicationProjectName();
}
