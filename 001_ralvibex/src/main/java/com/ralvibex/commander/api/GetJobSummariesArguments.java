/*
 * Declares the optional arguments for requesting job summaries, each getter returning null when
 * the argument is not supplied.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.query.Filter;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalCollection;
import com.ralvibex.validation.OptionalNumber;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface GetJobSummariesArguments extends Arguments {
    /**
     * Validation failures on the filter collection are reported with the code InvalidFilter.
     */
    @ApiArgument(description = "How to filter the results.", alternatName = "filter")
    @Nullable
    @OptionalCollection(code = "InvalidFilter")
    Collection<Filter<?>> getFilters();

    @ApiArgument(description = "The maximum number of running steps to return.")
    @Nullable
    @OptionalNumber(min = 0)
    Integer getMaxRunningSteps();

    @ApiArgument(description = "The maximum number of failed steps to return.")
    @Nullable
    @OptionalNumber(min = 0)
    Integer getMaxFailedSteps();

    /**
     * The job limit must be at least 1, while the step limits accept 0.
     */
    @ApiArgument(description = "The maximum number of jobs to return.")
    @Nullable
    @OptionalNumber(min = 1)
    Integer getMaxJobs();

    /**
     * A Boolean rather than boolean so that leaving it out is distinguishable from false.
     */
    @ApiArgument(description = "Whether to include the last successful job, if not otherwise included.")
    @Nullable
    @OptionalBoolean
    Boolean getIncludeLastSuccess();
}
