package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalId;
import com.ralvibex.validation.OptionalString;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments to identify a job or a job step.
 */
public interface JobOrJobStepArguments extends Arguments {
  /**
   * Returns the primary key of the job, or the name of the job.
   */
  @ApiArgument(
    description = "The primary key of the job, or the name of the job."
  )
  @Infoset
  @OptionalString(min = 1)
  @Nullable
  String getJobId();

  /**
   * Returns the primary key for a job step.
   */
  @ApiArgument(
    description = "The primary key for a job step."
  )
  @Infoset
  @OptionalId
  @Nullable
  UUID getJobStepId();
}
