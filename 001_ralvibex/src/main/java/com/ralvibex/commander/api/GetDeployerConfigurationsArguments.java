/*
 * Request arguments for listing deployer configurations. They add three optional filters to the
 * deployer container arguments: the application name, the project that holds that application, and
 * the stage name.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface GetDeployerConfigurationsArguments extends DeployerContainerArguments {

    /**
     * Each getter may return null. The listing operation treats a null application name or stage
     * name as no filter.
     */
    @ApiArgument(description = "The name of the application")
    @Expand
    @OptionalName(code = "InvalidApplicationName")
    @Nullable String getApplicationName();

    @ApiArgument(description = "The name of the project containing specified application. If not specified, it is defaulted to the release project name.")
    @Expand
    @OptionalName(code = "InvalidProjectName")
    @Nullable String getApplicationProjectName();

    @ApiArgument(description = "The name of the stage of a pipeline attached to a release if specified.")
    @Expand
    @OptionalName(code = "InvalidStageName")
    @Nullable String getStageName();
}
