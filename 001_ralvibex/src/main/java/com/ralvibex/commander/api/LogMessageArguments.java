package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalClob;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments for logging a message.
 */
public interface LogMessageArguments extends LogArguments {
  /**
   * Returns the message to log.
   */
  @ApiArgument(
    description = "The message to log.",
    position = 0
  )
  @OptionalClob
  @Nullable
  String getMessage();
}
