package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

/**
 * Names a transition within a flow state. The inherited flow and flow state names plus the
 * transition name are all required.
 */
public interface FlowTransitionArguments extends FlowStateArguments {
    /**
     * @return name of this flow transition; same as the name used to create the flow transition
     */
    @ApiArgument(description = "Name of the flow transition; must be unique within the flow state.",
            position = 3
    )
    @NotNull
    @Expand
    @RequiredName
    String getFlowTransitionName();
}
