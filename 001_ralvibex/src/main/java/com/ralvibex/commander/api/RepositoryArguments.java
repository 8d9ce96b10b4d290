package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for arguments to operations that take a {@link com.ralvibex.domain.Repository}.
 */
public interface RepositoryArguments extends Arguments {

    /**
     * @return The name of the repository.
     */
    @ApiArgument(
            description = "The repository name."
    )
    @Expand
    @NotNull
    @RequiredName
    String getRepositoryName();

}
