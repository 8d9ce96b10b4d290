/*
 * Argument interface exposing a required, expandable resource name, validated with the
 * InvalidResourceName code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface ResourceArguments
    extends Arguments
{
    @ApiArgument(
        description = "Name for the resource; must be unique among all resources.")
    @Expand
    @NotNull @RequiredName(code = "InvalidResourceName")
    String getResourceName();
}
