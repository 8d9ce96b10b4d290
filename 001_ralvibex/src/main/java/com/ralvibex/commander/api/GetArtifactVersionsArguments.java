/*
 * Defines the optional filters for listing artifact versions: an artifact name, a retriever job
 * given by id or name, and a retriever job step given by id.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalId;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalString;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface GetArtifactVersionsArguments
        extends Arguments {
    @OptionalName
    @Nullable
    @ApiArgument(description = "The name of the artifact to use.")
    String getArtifactName();

    /**
     * Kept as a string rather than a UUID because a job name is also accepted; it must have at
     * least one character.
     */
    @OptionalString(code = "InvalidJobId", min = 1)
    @Nullable
    @ApiArgument(description = "The id or name of the job to use.")
    String getRetrieverJobId();

    /**
     * Validated as an id, and InvalidJobStepId is reported when the value is not a valid id.
     */
    @OptionalId(code = "InvalidJobStepId")
    @Nullable
    @ApiArgument(description = "The id of the job step to use.")
    UUID getRetrieverJobStepId();
}
