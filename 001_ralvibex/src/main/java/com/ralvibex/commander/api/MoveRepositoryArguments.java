/*
 * Adds to the repository arguments the optional name of the repository that the moved one should
 * precede.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface MoveRepositoryArguments extends RepositoryArguments {
    /**
     * min = 0 allows an empty name, which means move the repository to the end of the list.
     */
    @ApiArgument(description = "Used when reordering the artifact repositories: the repository " +
            "is moved to a position just before this repository.  Blank means move the repository to the end of " +
            "the artifact repository list.")
    @OptionalName(code = "InvalidRepositoryName", min = 0)
    @Expand
    @Nullable
    public String getBeforeRepositoryName();


}
