/*
 * Optional flag asking some calls to return only minimal structural information; being a Boolean,
 * it stays null when the caller leaves it unset.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalBoolean;

import org.jetbrains.annotations.Nullable;

public interface StructureArguments {
  @ApiArgument(description = "Reduces the amount of information returned by some api calls to minimal structural information.")
  @OptionalBoolean
  @Nullable
  Boolean isStructureOnly();
}
