package com.ralvibex.commander.dao;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

/**
 * Names the project an operation works in.
 */
public interface ProjectArguments extends Arguments {
    @NotNull
    @RequiredName(code = "InvalidProjectName")
    @Expand
    @ApiArgument(description = "The name of the project.")
    String getProjectName();
}
