/*
 * Arguments for listing an application's tier maps, adding one optional flag that asks for
 * ordering by environment usage.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalBoolean;

import org.jetbrains.annotations.Nullable;

public interface GetTierMapsArguments extends GetApplicationArguments {

    @ApiArgument(description = "True to return most recently used environment.")
    @Nullable
    @OptionalBoolean
    Boolean getOrderByEnvironmentUsage();
}
