/*
 * Declares the optional project and release names used by note requests. Overriding getProjectName
 * makes the inherited getter nullable and ties invalid values to the InvalidProjectName error
 * code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface NotesArguments extends Arguments {

    /**
     * Returns the project name.
     */
    @Override
    @Nullable
    @OptionalName(code = "InvalidProjectName")
    @ApiArgument(
            description = "projectName of the entity that owns the note"
    )
    String getProjectName();

    @ApiArgument(
            description = "Name of the release"
    )
    @Expand
    @Infoset
    @OptionalName
    @Nullable
    String getReleaseName();
}
