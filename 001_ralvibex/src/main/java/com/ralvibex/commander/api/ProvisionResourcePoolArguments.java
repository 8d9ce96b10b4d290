/*
 * Arguments for provisioning a resource pool from a resource template. On top of the inherited
 * template arguments it adds a required pool name, a required resource count carried as a String,
 * and an optional keep-on-error flag.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.RequiredName;
import com.ralvibex.validation.RequiredString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProvisionResourcePoolArguments extends ResourceTemplateArguments
{
    @ApiArgument(description = "True to keep resource pool on error (default is false)")
    @Nullable @OptionalBoolean
    public Boolean isKeepOnError();
    
    @ApiArgument(description = "Name for the resource pool")
    @Expand
    @NotNull @RequiredName(code = "InvalidResourcePoolName")
    public String getResourcePoolName();
    
    @ApiArgument(description = "Number of resources to provision")
    @NotNull @RequiredString(min = 1, max = Integer.MAX_VALUE, code = "InvalidResourceCount")
    public String getResourceCount();
}
