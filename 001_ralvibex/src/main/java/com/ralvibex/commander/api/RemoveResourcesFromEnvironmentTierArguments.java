/*
 * Adds an optional collection of resource names to the environment tier arguments.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalStringCollection;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface RemoveResourcesFromEnvironmentTierArguments extends EnvironmentTierArguments {

    /**
     * Null is allowed here; the operation runs it through CollectionUtil.nullToEmpty before
     * looping.
     */
    @ApiArgument(description = "List of resources to remove from the environment tier.",
    alternatName = "resourceName")
    @Nullable
    @OptionalStringCollection(code = "InvalidResourceName", max = 255)
    Collection<String> getResourceNames();

}
