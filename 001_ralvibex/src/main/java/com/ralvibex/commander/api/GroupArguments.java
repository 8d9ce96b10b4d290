/*
 * Names the group an operation acts on. The name is required, expanded, and rejected with
 * InvalidGroupName when invalid.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface GroupArguments
    extends Arguments
{

    @ApiArgument(
        description = "Name of the group; must be unique among local groups."
    )
    @Expand
    @NotNull
    @RequiredName(code = "InvalidGroupName")
    String getGroupName();
}
