/*
 * Targets of a tear-down: a resource, a resource pool or an environment, each optional and
 * expanded here, while TearDownMode.getMode checks that exactly one of them is set.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

public interface TearDownArguments extends Arguments {
    /**
     * Overridden so that the project name may be null, checked as an optional string rather than
     * as a name.
     */
    @Override
    @Nullable
    @OptionalString(code = "InvalidProjectName")
    @ApiArgument(description = "Name for the project. Required for environement tear down")
    @Expand
    String getProjectName();

    @Nullable
    @OptionalString(code = "InvalidResourceName")
    @ApiArgument(description = "Name for the resource")
    @Expand
    String getResourceName();

    @Nullable
    @OptionalString(code = "InvalidResourcePoolName")
    @ApiArgument(description = "Name for the resource pool")
    @Expand
    String getResourcePoolName();

    @Nullable
    @OptionalString(code = "InvalidEnvironmentName")
    @ApiArgument(description = "The name of the environment")
    @Expand
    String getEnvironmentName();
}
