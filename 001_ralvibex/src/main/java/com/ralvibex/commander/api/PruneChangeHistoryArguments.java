/*
 * Declares the arguments for pruning change history: a required number of days to keep, at least
 * seven, and an optional flag that overrides it and prunes everything that can be discarded.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.RequiredNumber;

import org.jetbrains.annotations.Nullable;

public interface PruneChangeHistoryArguments extends Arguments {
    /**
     * Values below 7, or a missing value, are rejected with the InvalidDaysToKeep code.
     */
    @RequiredNumber(code = "InvalidDaysToKeep", min = 7)
    @ApiArgument(
            description = "Number of days' of change history data to keep (minimum seven).")
    Long getDaysToKeep();

    /**
     * Null means the flag was not given.
     */
    @Nullable
    @OptionalBoolean
    @ApiArgument(
            description = "Override the supplied value of daysToKeep and prune the entire change history, keeping " +
                    "nothing discardable (normally not a good idea -- this is mostly intended for testing).")
    Boolean getForcePruneAll();
}
