/*
 * Arguments for a single hook: the project and resource template arguments from HooksArguments,
 * plus a required, expanded hook name.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface HookArguments extends HooksArguments {

    @Infoset
    @ApiArgument(description = "Name for the hook; must be unique among all hookd.")
    @RequiredName(code = "InvalidHookName")
    @NotNull
    @Expand
    String getHookName();

}
