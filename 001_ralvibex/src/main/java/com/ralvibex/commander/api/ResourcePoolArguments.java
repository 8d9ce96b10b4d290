/*
 * Argument interface exposing a required, expandable resource pool name, rejected with
 * InvalidResourcePoolName when invalid.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface ResourcePoolArguments
    extends Arguments
{
    @ApiArgument(
        description = "Name for the resource pool; must be unique among all resource pools.")
    @Expand
    @NotNull @RequiredName(code = "InvalidResourcePoolName")
    String getResourcePoolName();
}
