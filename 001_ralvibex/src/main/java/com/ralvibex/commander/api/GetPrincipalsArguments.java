/*
 * Declares the optional inputs for a user or group lookup: a glob filter, a flag choosing all
 * principals or only ones known to the system, and a result cap. Each getter may return null when
 * the caller omits it. The cap must be at least 1 when given.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalNumber;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

public interface GetPrincipalsArguments extends Arguments {

    @ApiArgument(description = "Apply a glob-style filter (e.g. 'foo*') when looking for users or groups.")
    @Nullable
    @OptionalString
    String getFilter();

    @ApiArgument(description = "Whether to include all users or groups, or only users or groups that are known to " +
            "the system.")
    @Nullable
    @OptionalBoolean
    Boolean getIncludeAll();

    @ApiArgument(description = "The maximum number of users or groups to return.")
    @Nullable
    @OptionalNumber(min = 1)
    Integer getMaximum();

}
