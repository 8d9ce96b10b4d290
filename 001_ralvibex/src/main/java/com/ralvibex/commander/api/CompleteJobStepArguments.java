/*
 * Arguments for completing a job step: the complete and job-step argument sets, plus an optional
 * integer exit code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.validation.OptionalNumber;

import org.jetbrains.annotations.Nullable;

public interface CompleteJobStepArguments
        extends CompleteArguments, JobStepArguments
{
    @Infoset
    @Nullable
    @OptionalNumber
    @ApiArgument(description = "The exit code of the job step.")
    Integer getExitCode();
}
