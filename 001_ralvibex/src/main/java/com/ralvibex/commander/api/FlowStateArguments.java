package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

/**
 * Adds a required, expanded flow state name at position 2, after the inherited flow name.
 */
public interface FlowStateArguments extends FlowArguments {
    /**
     * @return name of this flow state; same as name used to create the flow state
     */
    @ApiArgument(description = "Name of the flow state; must be unique within the flow.",
            position = 2
    )
    @NotNull
    @Expand
    @RequiredName
    String getFlowStateName();
}
