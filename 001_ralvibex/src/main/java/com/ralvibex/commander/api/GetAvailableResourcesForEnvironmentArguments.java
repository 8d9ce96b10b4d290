/*
 * Defines the optional arguments for listing the resources available to an environment: whether to
 * include pool usage, and whether to return resources or resource pools.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface GetAvailableResourcesForEnvironmentArguments
        extends Arguments {
    @Nullable
    @NonNls
    @OptionalBoolean
    @ApiArgument(description = "Flag to determine whether or not include the pool usage")
    Boolean getIncludePoolUsage();

    /**
     * Validated as a name, but it acts as a selector between returning resources and returning
     * resource pools.
     */
    @Nullable
    @OptionalName
    @NonNls
    @ApiArgument(description = "Flag to determine whether to return resources or resource pools")
    String getObjectTypeToReturn();
}
