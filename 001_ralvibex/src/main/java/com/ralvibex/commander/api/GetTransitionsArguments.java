/*
 * Arguments for listing transitions of a state. It inherits the arguments that locate the state
 * and adds an optional target state name, which is validated as a name and limits results to
 * transitions that end in that state.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.workflow.StateArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface GetTransitionsArguments extends StateArguments {

/*                      CODE-GENERATOR-BEGIN:GENERATED-CODE                       */

    @ApiArgument(
        description = "Limits results to transitions that have " + 
        "the specified state as a target."
    )
    @Expand
    @OptionalName(code = "InvalidStateName")
    @Nullable
    String getTargetState();

/*                       CODE-GENERATOR-END:GENERATED-CODE                        */

}
