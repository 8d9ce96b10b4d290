/*
 * Declares the arguments for creating or modifying a flow transition, adding an optional condition
 * and a required target-state name to the shared description, transition and rename arguments.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyFlowTransitionArguments
    extends DescriptionArguments,
    FlowTransitionArguments,
    RenameArguments
{
    @ApiArgument(
        description = "The condition which, if true, will cause this transition to be taken."
    )
    @Nullable @OptionalClob
    String getCondition();

    /**
     * On create, a valid name that no state in the source's flow carries fails later with
     * NoSuchFlowState.
     */
    @ApiArgument(
        description = "The name of the target flow state for the transition"
    )
    @NotNull @RequiredName(code = "InvalidTargetState")
    String getTargetState();
}
