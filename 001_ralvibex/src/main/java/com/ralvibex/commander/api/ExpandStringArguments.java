/*
 * Adds the required string to expand, validated as a clob and reported as InvalidParameterValue,
 * on top of the property sheet arguments.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.RequiredClob;

import org.jetbrains.annotations.NotNull;

public interface ExpandStringArguments extends PropertySheetArguments {
    @ApiArgument(description = "The string to expand in the specified context.")
    @RequiredClob(code = "InvalidParameterValue")
    @NotNull
    String getValue();
}
