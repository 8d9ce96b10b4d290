/*
 * Declares the optional arguments for creating or modifying a formal parameter: default value,
 * label, order index, type and the required and expansion-deferred flags. Each getter is nullable,
 * and null means keep the current value.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalNumber;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyFormalParameterArguments
    extends DescriptionArguments,
    FormalParameterArguments,
    RenameArguments
{
    @ApiArgument(
        description = "If no value is provided for the parameter when the procedure is invoked, "
                      + "this value will be used."
    )
    @Nullable @OptionalClob
    String getDefaultValue();

    @ApiArgument(description = "Specifies the display label.")
    @Nullable @OptionalString(max = 255)
    String getLabel();

    /**
     * Values below 1 fail validation; the operation also caps the index at the container's current
     * maximum, or one above it on create.
     */
    @ApiArgument(description = "Specifies the display order index (starts from 1).")
    @Nullable @OptionalNumber(min = 1)
    Integer getOrderIndex();

    /**
     * min = 0 lets an empty type pass name validation. On update, changing the type away from
     * "credential" detaches the parameter from all steps.
     */
    @ApiArgument(description = "The type of a formal parameter.")
    @Nullable @OptionalName(min = 0)
    String getType();

    @ApiArgument(
        description = "True means expansion for this parameter should be deferred: the parameter value will not " +
                      "be expanded when the procedure call is expanded, " +
                      "but can be expanded from a command step instead."
    )
    @Nullable @OptionalBoolean
    Boolean isExpansionDeferred();

    @ApiArgument(
        description = "True means this parameter is required: " +
                      "the procedure will not execute unless a value is given for the parameter."
    )
    @Nullable @OptionalBoolean
    Boolean isRequired();
}
