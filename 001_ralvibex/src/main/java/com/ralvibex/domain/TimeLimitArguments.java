package com.ralvibex.domain;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

/**
 * A time limit: a number or a property reference, in units that must come with it.
 */
public interface TimeLimitArguments extends Arguments {
    @Nullable
    @OptionalString(code = "InvalidTimeLimit")
    @ApiArgument(description = "Maximum length of time the work may run, in the time limit units.")
    String getTimeLimit();

    @Nullable
    @TimeLimitUnits.Optional
    @ApiArgument(description = "Units of the time limit: hours, minutes or seconds.")
    TimeLimitUnits getTimeLimitUnits();
}
