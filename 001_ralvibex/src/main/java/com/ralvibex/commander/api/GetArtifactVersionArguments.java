/*
 * Adds retriever options to the artifact-version arguments: whether to attach retriever job or
 * job-step details, and an upper limit on how many are returned.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalNumber;

import org.jetbrains.annotations.Nullable;

public interface GetArtifactVersionArguments
        extends ArtifactVersionArguments {
    @Nullable
    @OptionalBoolean
    @ApiArgument(description = "Whether to include retriever job info in the response.")
    Boolean getIncludeRetrieverJobs();

    @Nullable
    @OptionalBoolean
    @ApiArgument(description = "Whether to include retriever job-step info in the response.")
    Boolean getIncludeRetrieverJobSteps();

    /**
     * When given, the value must be at least 1; a null value is passed through unchanged to the
     * retriever lookups.
     */
    @Nullable
    @OptionalNumber(min = 1, max = Integer.MAX_VALUE)
    @ApiArgument(description = "The maximum number of retriever jobs or jobsteps to return.")
    Integer getMaxRetrievers();
}
