/*
 * Declares the request arguments for a pipeline run's stage tasks: the paging values from
 * PaginationArguments plus the flow runtime id and stage name, both required.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.RequiredId;
import com.ralvibex.validation.RequiredName;

import java.util.UUID;

import javax.validation.constraints.NotNull;

public interface GetPipelineStageRuntimeTasksArguments extends PaginationArguments {
    @ApiArgument(description = "The id of the flow runtime")
    @NotNull
    @RequiredId
    UUID getFlowRuntimeId();

    @ApiArgument(description = "The name of the stage")
    @NotNull
    @RequiredName
    String getStageName();
}
