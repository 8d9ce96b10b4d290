/*
 * Declares an optional project name and an optional release name as request arguments. The
 * project-name override makes the inherited getter nullable and reports bad names with the
 * InvalidProjectName code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface NooksArguments extends Arguments {
    @Override
    @Nullable
    @OptionalName(code = "InvalidProjectName")
    @ApiArgument(description = "projectName of the entity that owns the note")
    String getProjectName();

    @ApiArgument(description = "Name of the release.")
    @Expand
    @Infoset
    @OptionalName
    @Nullable
    String getReleaseName();

}
