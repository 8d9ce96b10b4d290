/*
 * Arguments for creating or modifying a step, adding a clear-parameters flag and a credential name
 * to the inherited description, rename, step and step-property arguments.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.StepProperties;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyStepArguments
    extends
    DescriptionArguments,
    RenameArguments,
    StepArguments,
    StepProperties
{

    @ApiArgument(
        description = "True if the step should remove all actual parameters.",
        modes = CrudMode.UPDATE
    )
    @OptionalBoolean
    @Nullable
    Boolean getClearActualParameters();

    /**
     * The Expand annotation applies to this credential name argument.
     */
    @ApiArgument(
        description = "The name of the credential object."
    )
    @Nullable
    @OptionalName(min = 0)
    @Expand
    String getCredentialName();

}
