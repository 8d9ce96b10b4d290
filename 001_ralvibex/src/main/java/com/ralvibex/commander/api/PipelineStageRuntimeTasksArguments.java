/*
 * Arguments for listing the tasks of a pipeline stage runtime. The flow runtime id is checked by
 * the required-id rule, the stage name is optional, and pagination arguments are included.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.RequiredId;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface PipelineStageRuntimeTasksArguments extends PaginationArguments {
    @Nullable
    @RequiredId
    @ApiArgument(description = "The id of the flow runtime")
    UUID getFlowRuntimeId();

    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the stage")
    String getStageName();

}
