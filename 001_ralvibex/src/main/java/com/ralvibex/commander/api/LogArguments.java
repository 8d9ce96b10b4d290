package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments naming a logger and a log level.
 */
public interface LogArguments extends Arguments {
  /**
   * Returns the log level: TRACE, DEBUG, INFO, WARN, ERROR, OFF.
   */
  @ApiArgument(
    description = "The log level: TRACE, DEBUG, INFO, WARN, ERROR, OFF.",
    requiredModes = CrudMode.UPDATE,
    position = 1
  )
  @OptionalName(code = "InvalidName")
  @Nullable
  String getLevel();

  /**
   * Returns the name of the logger.
   */
  @ApiArgument(
    description = "The name of the logger.",
    requiredModes = CrudMode.UPDATE,
    position = 0
  )
  @OptionalName(code = "InvalidName")
  @Nullable
  String getLogger();
}
