package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalNumber;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments to limit the results of a call.
 */
public interface LimitArguments extends Arguments {
  /**
   * Returns the maximum number of object ids to return.
   */
  @ApiArgument(
    description = "The maximum number of object ids to return."
  )
  @OptionalNumber(min = 0, code = "InvalidInteger", message = "must be >= 0")
  @Nullable
  Integer getMaxIds();
}
