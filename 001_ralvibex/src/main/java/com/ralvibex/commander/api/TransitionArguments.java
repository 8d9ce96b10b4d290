/*
 * Adds the required transition name, at position 3, to the state arguments. The name is expanded
 * and validated as a required name under the InvalidTransitionName code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.workflow.StateArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

/**
 * Arguments used in operations that perform transitions.
 */
public interface TransitionArguments
        extends StateArguments
{
    @ApiArgument(
            description = "The name used for the transition instance.",
            position = 3
    )
    @NotNull
    @Expand
    @RequiredName(code = "InvalidTransitionName")
    String getTransitionName();
}
