/*
 * Declares the arguments for moving a procedure step: the inherited step identification plus the
 * name of the step to place it before. The min = 0 on that name lets it be empty, which the move
 * operation reads as "move to the end".
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface MoveStepArguments extends StepArguments {

    /**
     * Returns the step before which this step should live.
     */
    @ApiArgument(
            description =
                    "The name of the step before which 'stepName' should appear. Blank to move the step to the " +
                            "last position."
    )
    @Nullable
    @Expand
    @OptionalName(min = 0, code = "InvalidStepName")
    String getBeforeStep();
}
