/*
 * Adds to the property sheet arguments the property name, which is required, checked by the clob
 * rule instead of a name rule, and expanded. It also adds an optional flag for searching the
 * object hierarchy when the name is simple.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.RequiredClob;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PropertyArguments
        extends PropertySheetArguments {

    @NotNull
    @RequiredClob
    @Expand
    @ApiArgument(description = "Name for the property; "
            + "must be unique within the property sheet.")
    String getPropertyName();


    @Nullable
    @OptionalBoolean
    @ApiArgument(description = "For simple property names, whether or "
            + "not to search objects in the hierarchy to find the desired property.")
    Boolean isExtendedContextSearch();
}
