/*
 * Adds an optional validation type to the deployer configuration arguments;
 * ValidateDeployerOperation uses ALL when it is null.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.DeployerValidationType;

import org.jetbrains.annotations.Nullable;

public interface ValidateDeployerArguments extends CreateOrModifyDeployerConfigurationArguments {

    /**
     * Unrecognized values are reported with the code InvalidDeployerValidationType.
     */
    @ApiArgument(description = "The type of validation to perform (PARAM for parameter, ENV for environment, " +
            "ALL for all validations). Defaults to ALL")
    @DeployerValidationType.Optional(code = "InvalidDeployerValidationType")
    @Nullable
    DeployerValidationType getValidationType();
}
