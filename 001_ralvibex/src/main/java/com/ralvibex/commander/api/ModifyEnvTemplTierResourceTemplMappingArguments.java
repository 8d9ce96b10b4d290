package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredString;

import org.jetbrains.annotations.NotNull;

/**
 * Arguments to point to resource template.
 */
public interface ModifyEnvTemplTierResourceTemplMappingArguments extends EnvironmentTemplateTierArguments, ResourceTemplateArguments {

  /**
   * Returns resource count.
   */
  @ApiArgument(
    description = "The number of resources to be spun from a given resource template"
  )
  @Expand
  @Infoset
  @NotNull
  @RequiredString(code = "InvalidResourceCount", min = 1, max = Integer.MAX_VALUE)
  String getResourceCount();
}
