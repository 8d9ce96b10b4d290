/*
 * Declares the arguments a repository create-or-modify request adds to the inherited description,
 * rename and repository arguments. Each is nullable, and CreateOrModifyRepositoryOperation leaves
 * a field unchanged when its getter returns null.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyRepositoryArguments extends DescriptionArguments, RenameArguments, RepositoryArguments {
  @ApiArgument(description = "The url for contacting the repository.")
  @Nullable @OptionalString @NonNls String getUrl();
  @ApiArgument(description = "The zone name.")
  @Nullable @OptionalName String getZoneName();
  @ApiArgument(description = "Whether or not to disable the repository.")
  @Nullable @OptionalBoolean Boolean isRepositoryDisabled();
}
