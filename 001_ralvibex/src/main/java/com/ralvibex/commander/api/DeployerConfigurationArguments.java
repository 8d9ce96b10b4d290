/*
 * Adds a required stage name to the application-level deployer arguments, so a call carries
 * project, optional release, application and stage.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface DeployerConfigurationArguments
        extends DeployerApplicationArguments {
    @ApiArgument(description = "The name of the stage of a pipeline attached to a release if specified.", position = 2)
    @Expand
    @NotNull
    @RequiredName(code = "InvalidStageName")
    public String getStageName();
}
