package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.StatisticType;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.RequiredName;
import com.ralvibex.validation.RequiredNumber;

/**
 * Arguments for logging statistics.
 */
public interface LogStatisticsArguments extends Arguments {
  /**
   * Returns the name of the statistic to emit.
   */
  @ApiArgument(
    description = "The name of the statistic to emit."
  )
  @RequiredName
  String getName();

  /**
   * Returns the type of statistic to emit: counter, gauge or timer.
   */
  @ApiArgument(
    description = "The type of statistic to emit."
  )
  @StatisticType.Required
  StatisticType getType();

  /**
   * Returns the value of the statistic to emit.
   */
  @ApiArgument(
    description = "The value of the statistic to emit."
  )
  @RequiredNumber
  Long getValue();
}
