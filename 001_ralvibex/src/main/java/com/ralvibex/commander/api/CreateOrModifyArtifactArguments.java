/*
 * Declares the arguments for creating or modifying an artifact; every getter is nullable and
 * carries validation and API metadata. In create mode the positional arguments are the group id
 * (position 0) and the artifact key (position 1). In update mode the artifact name is the
 * positional argument at position 0.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyArtifactArguments extends DescriptionArguments {

  /**
   * The pattern allows letters, digits, space, underscore, hyphen and dot. For example, "core-lib
   * 2.x" passes, while "a/b" fails on the slash.
   */
  @ApiArgument(description = "The artifactKey component of the GAV (GroupId/ArtifactKey/Version) coordinates.",
      modes = {CrudMode.CREATE}, position = 1)
  @Nullable
  @OptionalName(message = "must be between {min} and {max} alphanumeric, ' ', '_', '-', or '.' characters",
      pattern = "[A-Za-z0-9 _.-]+")
  String getArtifactKey();

  @ApiArgument(description = "The name of the artifact", modes = CrudMode.UPDATE, position = 0)
  @Expand
  @Infoset
  @Nullable
  @OptionalName
  String getArtifactName();

  /**
   * The template is validated as an optional clob, so it has no name-style character rule.
   */
  @ApiArgument(description = "The artifactVersion name template.")
  @Nullable
  @OptionalClob
  String getArtifactVersionNameTemplate();

  /**
   * This uses the same character pattern as the artifact key. For example, "org.example_tools"
   * matches.
   */
  @ApiArgument(description = "The groupId component of the GAV (GroupId/ArtifactKey/Version) coordinates.",
      modes = {CrudMode.CREATE}, position = 0)
  @Nullable
  @OptionalName(message = "must be between {min} and {max} alphanumeric, ' ', '_', '-', or '.' characters",
      pattern = "[A-Za-z0-9 _.-]+")
  String getGroupId();
}
