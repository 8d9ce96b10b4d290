/*
 * Arguments for resolving a route to a named repository, which is required, from a source given
 * either by agent id or by resource name.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalId;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.RequiredName;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface ResolveRouteArguments
    extends Arguments
{
    /**
     * When both source arguments are set, ResolveRouteOperation uses the agent id and ignores the
     * resource name.
     */
    @ApiArgument(
        description = "Id of agent requesting the route to a destination agent or artifact repository.")
    @OptionalId(code = "InvalidObjectId")
    @Nullable UUID getFromAgentId();

    @ApiArgument(
        description = "Name of resource requesting the route to a destination agent or artifact repository.")
    @Nullable @OptionalName(code = "InvalidName")
    String getFromResourceName();

    @ApiArgument(
        description = "Name of the repository to which a route is desired.")
    @RequiredName(code = "InvalidName")
    String getToRepositoryName();
}
