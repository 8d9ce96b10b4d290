/*
 * Arguments for adding several resources to an environment tier at once: a nullable collection of
 * resource names, also accepted under the alternate name resourceName, plus an optional duplicate
 * flag.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalStringCollection;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface AddResourcesToEnvironmentTierArguments
  extends EnvironmentTierArguments {

  @Nullable
  @OptionalStringCollection(code = "InvalidResourceName", max = 255)
  @ApiArgument(description = "List of resources to add to the environment tier.",
    alternatName = "resourceName")
  Collection<String> getResourceNames();

  @Nullable
  Boolean isSuppressDuplicateException();
}
