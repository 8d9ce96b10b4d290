/*
 * Declares the arguments that identify a release: the project arguments inherited from
 * ProjectArguments plus a required release name.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

/**
 * Validation rejects a missing or invalid release name with the InvalidReleaseName code.
 */
public interface ReleaseArguments extends ProjectArguments {
    /**
     * Returns the name.
     *
     * @return The value
     */
    @Infoset
    @RequiredName(code = "InvalidReleaseName")
    @NotNull
    @Expand
    @ApiArgument(description = "The name of the release", position = 1)
    String getReleaseName();
}
