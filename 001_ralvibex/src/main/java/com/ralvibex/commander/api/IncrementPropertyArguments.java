/*
 * Arguments for incrementing a property: the property arguments plus an optional amount.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalNumber;

import org.jetbrains.annotations.Nullable;

public interface IncrementPropertyArguments
        extends PropertyArguments
{
    /**
     * When null, IncrementPropertyOperation increments by 1.
     */
    @Nullable
    @OptionalNumber
    @ApiArgument(description = "The amount by which to increment the property.",
            position = 1)
    Integer getIncrementBy();
}
