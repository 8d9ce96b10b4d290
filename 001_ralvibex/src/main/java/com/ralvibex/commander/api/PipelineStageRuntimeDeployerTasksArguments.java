/*
 * Identifies one deployer task inside a pipeline stage runtime. All three values are required: the
 * flow runtime id, the stage name and the task name, taken as positional arguments one to three in
 * that order. Pagination arguments are included.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.RequiredId;
import com.ralvibex.validation.RequiredName;

import java.util.UUID;

import javax.validation.constraints.NotNull;

public interface PipelineStageRuntimeDeployerTasksArguments extends PaginationArguments {
    @NotNull
    @RequiredId
    @ApiArgument(description = "The id of the flow runtime", position = 1)
    UUID getFlowRuntimeId();

    @NotNull
    @RequiredName
    @ApiArgument(description = "The name of the stage", position = 2)
    String getStageName();

    @NotNull
    @RequiredName
    @ApiArgument(description = "The name of the deployer task", position = 3)
    String getTaskName();
}
