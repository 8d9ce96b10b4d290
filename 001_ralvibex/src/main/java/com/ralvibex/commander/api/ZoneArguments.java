/*
 * Declares the non-null, expanded zone name argument, checked by RequiredName with no explicit
 * code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface ZoneArguments extends Arguments {

    @NotNull
    @Expand
    @RequiredName
    @ApiArgument(description = "The zone name.")
    String getZoneName();

}
