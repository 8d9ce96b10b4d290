/*
 * Names a Deployer within a project. The project comes from ProjectArguments, and the required
 * deployer name is checked as a name.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface DeployerArguments
        extends ProjectArguments {
    @ApiArgument(description = "Name for the Deployer; must be unique within the project.", position = 1)
    @Expand
    @NotNull
    @RequiredName
    public String getDeployerName();
}
