/*
 * Arguments for querying pipeline runtimes. They combine filter, flow-runtime and pagination
 * arguments with an optional pipeline name and an optional release id; a bad release id is
 * reported as InvalidReleaseId.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.query.FilterArguments;
import com.ralvibex.validation.OptionalId;
import com.ralvibex.validation.OptionalName;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface PipelineRuntimeArguments extends FilterArguments, FlowRuntimeArguments, PaginationArguments {

    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the pipeline")
    String getPipelineName();

    @Nullable
    @OptionalId(code = "InvalidReleaseId")
    @ApiArgument(description = "The id of the release")
    UUID getReleaseId();
}
