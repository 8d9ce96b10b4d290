/*
 * Project arguments plus an optional flag that limits the credential list to ones the caller may
 * execute.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.validation.OptionalBoolean;

import org.jetbrains.annotations.Nullable;

public interface GetCredentialsArguments extends ProjectArguments
{
    /**
     * Nullable, so callers may leave the flag out of the request entirely.
     */
    @ApiArgument(
        description = "If true, return only those credentials which the current user has "
                    + "the execute privilege on")
    @Nullable @OptionalBoolean
    Boolean getUsableOnly();

}
