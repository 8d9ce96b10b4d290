/*
 * Narrows the inherited value argument to an optional, nullable text value at position 1 for
 * create and update calls; the set-property operation stores null as an empty string.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.CrudMode;
import com.ralvibex.validation.OptionalClob;

import org.jetbrains.annotations.Nullable;

public interface SetPropertyArguments
extends PropertyValueArguments {

    @Override
    @ApiArgument(
        description = "The value of the property.",
        modes = {
            CrudMode.CREATE,
            CrudMode.UPDATE,
        },
        position = 1
    )
    @OptionalClob
    @Nullable
    String getValue();
}
