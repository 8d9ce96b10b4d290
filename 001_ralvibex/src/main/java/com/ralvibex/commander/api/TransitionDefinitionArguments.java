/*
 * Adds the transition definition name, at position 3, to the state definition arguments. Unlike
 * the other name arguments here, its RequiredName check names no error code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

/**
 * Arguments used in operations that require a transition definition name.
 */
public interface TransitionDefinitionArguments
        extends StateDefinitionArguments
{
    @ApiArgument(
            description = "The name used for the transition",
            position = 3
    )
    @NotNull
    @Expand
    @RequiredName
    String getTransitionDefinitionName();
}
