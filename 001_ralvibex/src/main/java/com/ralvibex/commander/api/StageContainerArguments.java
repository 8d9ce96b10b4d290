/*
 * Adds an optional pipeline name to the project arguments; when one is given but is not a valid
 * name, InvalidPipelineName is reported.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface StageContainerArguments extends ProjectArguments {

  @ApiArgument(description = "The name of the pipeline")
  @Nullable
  @OptionalName(code = "InvalidPipelineName")
  String getPipelineName();

}
