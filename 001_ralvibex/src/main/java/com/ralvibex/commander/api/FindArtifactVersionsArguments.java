/*
 * Declares the optional filters for looking up artifact versions, extending the general
 * FilterArguments. Name-like strings use @OptionalName, while the flag and the id use their own
 * validators. Every getter is @Nullable, so an absent argument comes back as null.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.query.FilterArguments;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalId;
import com.ralvibex.validation.OptionalName;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface FindArtifactVersionsArguments extends FilterArguments {
    @ApiArgument(description = "The artifactKey component of the GAV (GroupId/ArtifactVersionId/Version) coordinates.")
    @Nullable
    @OptionalName
    String getArtifactKey();

    @ApiArgument(description = "The name of the artifact containing the artifactVersion.")
    @Nullable
    @OptionalName
    String getArtifactName();

    @ApiArgument(description = "The name of the artifactVersion to find.")
    @Nullable
    @OptionalName
    String getArtifactVersionName();

    /**
     * Unlike the others, this argument's description makes it conditionally required, yet it
     * carries the same optional annotation, so the fallback to the job-step's project is not
     * applied in this interface.
     */
    @ApiArgument(description = "The groupId component of the GAV (GroupId/ArtifactVersionId/Version) coordinates. " +
            "Defaults to the name of the project that owns the requesting job-step, if there is one. Otherwise, " +
            "this is a required argument.")
    @Nullable
    @OptionalName
    String getGroupId();

    @ApiArgument(description = "Whether to include dependent artifact versions in results.")
    @Nullable
    @OptionalBoolean
    Boolean getIncludeDependents();

    @ApiArgument(description = "If the retriever is a job-step, it gets registered as a consumer of the result artifactVersion.")
    @Nullable
    @OptionalId
    UUID getJobStepId();

    /**
     * The range is kept as a raw string; nothing in this interface parses the interval notation.
     */
    @ApiArgument(description = "Optional version range, specified in interval notation.")
    @Nullable
    @OptionalName
    String getVersionRange();
}
