package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

/**
 * Arguments of DeleteEnvironmentTemplateTierMappingOperation.
 */
public interface DeleteEnvironmentTemplateTierMappingArguments
    extends EnvironmentTemplateTierMapArguments
{
    // Accessors

    @NotNull
    @RequiredName(code = "InvalidApplicationTierName")
    @Expand
    @ApiArgument(
        description     = "The name of the application tier.",
        position        = 4
    )
    String getApplicationTierName();
}
