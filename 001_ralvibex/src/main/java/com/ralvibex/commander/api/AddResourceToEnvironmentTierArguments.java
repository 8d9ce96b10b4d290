/*
 * Environment tier and resource names, plus an optional flag for duplicate handling.
 */
package com.ralvibex.commander.api;

import org.jetbrains.annotations.Nullable;

public interface AddResourceToEnvironmentTierArguments
  extends EnvironmentTierArguments, ResourceArguments  {

  @Nullable
  Boolean isSuppressDuplicateException();

}
