/*
 * Optional settings for starting a release: the stage to begin from, reported as NoSuchStage when
 * invalid, and the priority for the jobs the release launches. Both belong to the infoset; only
 * the stage name is expanded.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.JobPriority;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface StartReleaseArguments extends ReleaseArguments {
  @ApiArgument(description = "The name of the starting stage.")
  @Nullable
  @OptionalName(code = "NoSuchStage")
  @Infoset
  @Expand
  String getStartingStage();

  @ApiArgument(description = "The priority of jobs launched by the release.")
  @JobPriority.Optional
  @Nullable
  @Infoset
  JobPriority getPriority();
}
