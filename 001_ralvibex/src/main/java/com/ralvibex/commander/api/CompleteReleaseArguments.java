/*
 * Arguments naming a release to complete by project name, release id and release name. All three
 * are nullable, and each has its own validation error code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalId;
import com.ralvibex.validation.OptionalName;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments for release complete
 */
public interface CompleteReleaseArguments
  extends Arguments
{
  @Nullable
  @OptionalName(code = "InvalidProjectName")
  @Override
  @ApiArgument(description = "The name of the project")
  String getProjectName();

  @Nullable
  @OptionalId(code = "InvalidReleaseId")
  @ApiArgument(description = "The id of the release")
  UUID getReleaseId();

  @Nullable
  @OptionalName(code = "InvalidReleaseName")
  @ApiArgument(description = "The name of the release")
  String getReleaseName();
}
