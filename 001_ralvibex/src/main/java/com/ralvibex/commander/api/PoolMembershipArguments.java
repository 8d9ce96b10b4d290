/*
 * Arguments naming the resources to add to or remove from a pool. The optional collection of names
 * can also be given as resourceName, each name can be up to 255 characters, and bad names are
 * reported as InvalidResourceName.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalStringCollection;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface PoolMembershipArguments extends ResourcePoolArguments {

    @ApiArgument(
            description = "List of resources to add/remove from the pool.",
            alternatName = "resourceName")
    @Nullable
    @OptionalStringCollection(code = "InvalidResourceName", max = 255)
    Collection<String> getResourceNames();
}
