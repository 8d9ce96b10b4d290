package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments to get summary information for a job.
 */
public interface JobSummaryArguments extends JobArguments {
  /**
   * Returns a comma-separated list of intrinsic job properties to include in the output.
   */
  @ApiArgument(
    description = "A comma-separated list of intrinsic job properties to include in the output."
  )
  @OptionalString
  @Nullable
  String getJobProperties();

  /**
   * Returns a comma-separated list of intrinsic job step properties to include in the output.
   */
  @ApiArgument(
    description = "A comma-separated list of intrinsic job step properties to include in the output."
  )
  @OptionalString
  @Nullable
  String getJobStepProperties();
}
