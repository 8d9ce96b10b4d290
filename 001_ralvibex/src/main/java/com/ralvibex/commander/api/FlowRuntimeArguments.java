package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalId;
import com.ralvibex.validation.OptionalName;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Locates a flow runtime by id, or by name with a project name. Every argument is nullable and
 * optional, so validation accepts any combination of them.
 */
public interface FlowRuntimeArguments extends Arguments {
    /**
     * @return the id of the flow runtime
     */
    @ApiArgument(description = "The id of the flow runtime")
    @Infoset
    @Nullable
    @OptionalId
    UUID getFlowRuntimeId();

    /**
     * @return the name of the flow runtime
     */
    @ApiArgument(description = "The name of the flow runtime")
    @Infoset
    @Nullable
    @OptionalName
    String getFlowRuntimeName();

    /**
     * @return the name of the project
     */
    @ApiArgument(description = "The name of the project")
    @Infoset
    @Nullable
    @OptionalName
    String getProjectName();
}
