/*
 * Arguments for graphing a job's state machine: an optional cluster flag and the job's primary
 * key, which is required and fails with InvalidJobId when not a valid id.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.RequiredId;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface GraphStateMachineArguments
    extends Arguments
{

    @ApiArgument(
        description = "True to cluster the graph."
    )
    @Nullable
    @OptionalBoolean
    Boolean getCluster();


    @ApiArgument(
        description = "The primary key of the job whose statemachine should be graphed."
    )
    @RequiredId(code = "InvalidJobId")
    UUID getJobId();
}
