package com.ralvibex.commander.dao;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Names the project an operation works in.
 */
public interface ProjectArguments extends Arguments {
    @NotNull
    @RequiredName(code = "InvalidProjectName")
    @Expand
    @ApiArgument(description = "The name of the project.")
    String getProjectName();

    /**
     * The parameter values passed, for the operations that pass some.
     */
    @Nullable
    Map<String, String> getActualParameters();
}
