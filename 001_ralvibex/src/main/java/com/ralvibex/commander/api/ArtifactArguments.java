/*
 * Declares a single required argument, the artifact name. No code is given, so the required-name
 * check reports with its own default code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface ArtifactArguments extends Arguments {
    @ApiArgument(description = "The name of the artifact.")
    @Expand
    @Infoset
    @NotNull
    @RequiredName
    String getArtifactName();
}
