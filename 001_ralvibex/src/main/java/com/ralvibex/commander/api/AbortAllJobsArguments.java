/*
 * Arguments for aborting all jobs: an optional nullable force flag and an optional reason string.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

public interface AbortAllJobsArguments extends Arguments {

    @ApiArgument(description = "True to force abort the jobs.")
    @Nullable
    @OptionalBoolean
    Boolean getForce();

    /**
     * The abort-all operation passes this reason unchanged to every job it aborts.
     */
    @ApiArgument(description = "String added to the job error message.")
    @Nullable
    @OptionalString
    String getReason();

}
