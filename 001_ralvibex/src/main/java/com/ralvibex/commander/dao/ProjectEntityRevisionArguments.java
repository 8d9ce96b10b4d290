package com.ralvibex.commander.dao;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

/**
 * Lists the objects of a project: with the revisions its snapshots keep when asked to, and only
 * those that refer to a master component when one is named.
 */
public interface ProjectEntityRevisionArguments extends ProjectArguments {
    @Nullable
    @OptionalBoolean
    @ApiArgument(description = "True to list the revisions that snapshots keep as well.")
    Boolean getIncludeEntityRevisions();

    @Nullable
    @Expand
    @OptionalName(code = "InvalidComponentName")
    @ApiArgument(description = "The name of a master component; only the applications referring to it are listed.")
    String getReferenceComponentName();

    @Nullable
    @Expand
    @OptionalName(code = "InvalidProjectName")
    @ApiArgument(description = "The project of that master component.")
    String getReferenceComponentProject();
}
