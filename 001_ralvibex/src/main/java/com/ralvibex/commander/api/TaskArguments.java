/*
 * Identifies a task by its required, expanded name, documented first, within a project and
 * optionally a pipeline and a stage, with an optional gate type.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.domain.GateType;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TaskArguments extends ProjectArguments {
  @ApiArgument(description = "The name of the pipeline")
  @Nullable
  @Expand
  @OptionalName(code = "InvalidPipelineName")
  String getPipelineName();

  /**
   * The stage name is neither expanded nor given a specific error code, unlike the pipeline name
   * above.
   */
  @ApiArgument(description = "Name of the stage to which this task belongs to.")
  @Nullable
  @OptionalName
  @NonNls
  String getStageName();

  @NotNull
  @ApiArgument(description = "The name of the task", position = 1)
  @Expand
  @RequiredName(code = "InvalidTaskName")
  String getTaskName();

  /**
   * A gate type that is not recognised is reported as InvalidGateType.
   */
  @ApiArgument(description = "The type of the gate.")
  @GateType.Optional(code = "InvalidGateType")
  @Nullable
  GateType getGateType();
}
