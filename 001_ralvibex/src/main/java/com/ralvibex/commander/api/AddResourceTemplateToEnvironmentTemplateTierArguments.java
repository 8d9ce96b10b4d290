/*
 * Arguments for adding a resource template to an environment template tier: the tier and template
 * names come from the inherited interfaces, plus an optional resource count and a duplicate flag.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalNumber;

import org.jetbrains.annotations.Nullable;

public interface AddResourceTemplateToEnvironmentTemplateTierArguments
  extends EnvironmentTemplateTierArguments, ResourceTemplateArguments {

  @ApiArgument(description = "The number of resources to be spun from a given resource template")
  @OptionalNumber
  @Expand
  @Infoset
  @Nullable
  Integer getResourceCount();

  @Nullable
  Boolean isSuppressDuplicateException();
}
