/*
 * Identifies a stage by a required, expanded name, documented first and rejected as
 * InvalidStageName, inside the stage container's optional pipeline.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface StageArguments extends StageContainerArguments {
  @ApiArgument(description = "The name of the stage", position = 1)
  @NotNull
  @Expand
  @RequiredName(code = "InvalidStageName")
  String getStageName();

}
