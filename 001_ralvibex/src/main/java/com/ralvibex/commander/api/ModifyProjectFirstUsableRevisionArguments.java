/*
 * Declares the project-scoped arguments for setting a project's first usable revision and,
 * optionally, whether the project is tracked.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.RequiredNumber;

import org.jetbrains.annotations.Nullable;

public interface ModifyProjectFirstUsableRevisionArguments extends ProjectArguments {
    /**
     * The revision is a required number, and its description also accepts 0 or -1.
     */
    @ApiArgument(description = "The first usable revision value (or 0 or -1).")
    @RequiredNumber
    @Expand
    public int getFirstUsableRevision();

    /**
     * Optional, so this may return null.
     */
    @ApiArgument(description = "Whether the project will be tracked or not.")
    @OptionalBoolean
    @Expand
    @Nullable
    public Boolean getTracked();
}
