/*
 * Filters for the tasks of a project: optional pipeline and stage names and an optional gate type,
 * checked as in the single-task arguments but with no task name.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.domain.GateType;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface TasksArguments extends ProjectArguments {
  @ApiArgument(description = "The name of the pipeline")
  @Nullable
  @Expand
  @OptionalName(code = "InvalidPipelineName")
  String getPipelineName();

  /**
   * Only the pipeline name is expanded; the stage name is used exactly as given.
   */
  @ApiArgument(description = "Name of the stage to which this task belongs to.")
  @Nullable
  @OptionalName
  @NonNls
  String getStageName();

  @ApiArgument(description = "The type of the gate.")
  @GateType.Optional(code = "InvalidGateType")
  @Nullable
  GateType getGateType();
}
