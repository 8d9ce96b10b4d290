/*
 * Base of the deployer argument chain. It adds only an optional release name, checked as a name
 * when given, to the project arguments.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface DeployerContainerArguments
        extends ProjectArguments {
    @ApiArgument(description = "The name of the release")
    @Expand
    @Nullable
    @OptionalName(code = "InvalidReleaseName")
    public String getReleaseName();
}
