/*
 * Declares the two required arguments for fetching an attached credential with its password: the
 * credential name, which may be a bare name or a path, and the id of the job step.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredId;
import com.ralvibex.validation.RequiredName;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public interface GetFullCredentialArguments extends Arguments {
    @ApiArgument(description = "The name of the credential.")
    @Expand
    @NotNull
    @RequiredName
    String getCredentialName();


    @ApiArgument(description = "The id of the job step to use.")
    @NotNull
    @RequiredId
    UUID getJobStepId();
}
