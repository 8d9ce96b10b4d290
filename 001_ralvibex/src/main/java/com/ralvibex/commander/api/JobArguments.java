package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments to identify a particular job.
 */
public interface JobArguments extends Arguments {
  /**
   * Returns the primary key of the job, or the name of the job.
   */
  @ApiArgument(
    description = "The primary key of the job, or the name of the job.",
    modes = { CrudMode.DELETE, CrudMode.READ, CrudMode.UPDATE },
    requiredModes = { CrudMode.DELETE, CrudMode.READ, CrudMode.UPDATE }
  )
  @Infoset
  @OptionalString(min = 1)
  @Nullable
  String getJobId();
}
