/*
 * Declares the optional pagination, sorting and status-filter arguments for a job listing, each
 * checked by its validation annotation and reported under its own error code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.SortOrder;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalNumber;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

public interface GetJobsArguments extends Arguments {

    //~ Static fields/initializers ---------------------------------------------

    int DEFAULT_MAX_RESULTS = 1000;

    //~ Methods ----------------------------------------------------------------

    @ApiArgument(description = "Result pagination: the first row to return.")
    @Nullable
    @OptionalNumber(min = 0, code = "InvalidFirstResult")
    Integer getFirstResult();

    /**
     * Accepted values run from 1 to 10000 inclusive, and null leaves the limit unset.
     */
    @ApiArgument(description = "Result pagination: the number of rows to return.")
    @Nullable
    @OptionalNumber(min = 1, max = 10000, code = "InvalidMaxResults")
    Integer getMaxResults();

    @ApiArgument(description = "How to sort the results.")
    @Nullable
    @OptionalString(code = "InvalidSortKey")
    String getSortKey();

    @ApiArgument(description = "Which order to sort in")
    @Nullable
    @SortOrder.Optional
    SortOrder getSortOrder();

    /**
     * The status is validated as a name and rejected with InvalidJobStatus.
     */
    @ApiArgument(description = "Filter jobs by this status.")
    @Nullable
    @OptionalName(code = "InvalidJobStatus")
    String getStatus();
}
