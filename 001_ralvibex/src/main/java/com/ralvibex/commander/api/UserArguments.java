/*
 * Declares one required, non-null user name argument, marked for expansion and validated as a
 * required name.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface UserArguments extends Arguments {

    @ApiArgument(description = "The user name.")
    @Expand
    @NotNull
    @RequiredName
    String getUserName();
}
