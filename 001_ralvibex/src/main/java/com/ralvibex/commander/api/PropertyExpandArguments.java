/*
 * Mixin adding an optional expand flag, documented for read mode only, that asks for property
 * values to be expanded.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;
import com.ralvibex.validation.OptionalBoolean;

import org.jetbrains.annotations.Nullable;

public interface PropertyExpandArguments extends Arguments {

    @Nullable
    @OptionalBoolean
    @ApiArgument(description = "If true, property values are expanded.",
            modes = CrudMode.READ)
    Boolean isExpand();
}
