/*
 * Declares the arguments for moving a transition definition: the inherited transition
 * identification plus the name of the transition to place it before. min = 0 permits an empty
 * name, which the move operation treats as "move to the last position".
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface MoveTransitionDefinitionArguments extends TransitionDefinitionArguments {

    /**
     * Returns the transition before which this transition should live.
     */
    @ApiArgument(
            description =
                    "The name of the transition before which 'transitionDefinitionName' should appear. " +
                            "Blank to move the transition to the last position."
    )
    @Nullable
    @Expand
    @OptionalName(min = 0, code = "InvalidTransitionDefinitionName")
    String getBeforeTransitionDefinition();
}
