/*
 * Declares the non-null, expanded workspace name argument, whose RequiredName check carries the
 * InvalidWorkspaceName code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface WorkspaceArguments extends Arguments {

    @NotNull
    @Expand
    @RequiredName(code = "InvalidWorkspaceName")
    @ApiArgument(description = "The workspace name.")
    String getWorkspaceName();
}
