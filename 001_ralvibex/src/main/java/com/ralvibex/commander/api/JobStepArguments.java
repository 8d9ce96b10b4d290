package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.RequiredId;

import java.util.UUID;

/**
 * Arguments to read a particular job step.
 */
public interface JobStepArguments extends Arguments {
  /**
   * Returns the primary key for a job step.
   */
  @ApiArgument(
    description = "The primary key for a job step."
  )
  @Infoset
  @RequiredId
  UUID getJobStepId();
}
