/*
 * Declares the arguments for creating or modifying an environment. On top of the inherited
 * description, environment and rename arguments, it adds an optional enabled flag and, for
 * creation only, an optional source application name and that application's project name.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.CrudMode;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyEnvironmentArguments extends DescriptionArguments, EnvironmentArguments, RenameArguments {
    @ApiArgument(description = "True to enable the environment.")
    @Nullable
    @OptionalBoolean
    Boolean isEnvironmentEnabled();

    @ApiArgument(
            description = "Create environment from the specified application.",
            modes = CrudMode.CREATE
    )
    @Nullable
    @OptionalName
    String getApplicationName();

    @ApiArgument(
            description = "The application's project name.",
            modes = CrudMode.CREATE
    )
    @Nullable
    @OptionalName(code = "InvalidName")
    String getApplicationProjectName();
}
