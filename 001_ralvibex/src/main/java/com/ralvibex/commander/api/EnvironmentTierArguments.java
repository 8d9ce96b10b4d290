/*
 * Adds a required, expanded environment tier name at position 2, after the environment name, and
 * reports it as InvalidEnvironmentTierName when missing or invalid.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface EnvironmentTierArguments extends EnvironmentArguments {
    @ApiArgument(description = "Name for the environment tier; must be unique among all tiers for the environment.", position = 2)
    @Expand
    @RequiredName(code = "InvalidEnvironmentTierName")
    @NotNull
    String getEnvironmentTierName();
}
