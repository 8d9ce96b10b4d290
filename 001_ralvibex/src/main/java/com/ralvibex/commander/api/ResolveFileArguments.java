/*
 * Arguments for resolving a file, combining job or job step and workspace arguments with a source
 * agent id and a resource name.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.RequiredId;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface ResolveFileArguments extends JobOrJobStepArguments, WorkspaceArguments {

    /**
     * The agent id is a UUID, and a failed check reports the InvalidObjectId code.
     */
    @ApiArgument (
            description = "Id of agent requesting the route to a destination agent or artifact repository."
    )
    @Nullable
    @RequiredId(code = "InvalidObjectId")
    UUID getFromAgentId();

    @ApiArgument (
            description = "The name of the resource."
    )
    @Nullable
    @OptionalName
    String getResourceName();
    
}
