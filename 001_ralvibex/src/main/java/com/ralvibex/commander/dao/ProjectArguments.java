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
     * The parameters the operation passes on, by name; null when the request gives none.
     */
    @Nullable
    Map<String, String> getActualParameters();
}
