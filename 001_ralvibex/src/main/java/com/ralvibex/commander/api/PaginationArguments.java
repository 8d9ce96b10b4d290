package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.SortOrder;
import com.ralvibex.validation.OptionalNumber;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

/**
 * Sort and paging arguments shared by list requests. Every value is optional, and a sort key is
 * checked together with the sort order.
 */
public interface PaginationArguments extends Arguments {
    /**
     * Default row count. An explicit maxResults is limited to 1 through 10000 by its annotation.
     */
    int DEFAULT_MAX_RESULTS = 1000;

    /**
     * Returns the name by which to sort the results.
     */
    @ApiArgument(
            description = "How to sort the results."
    )
    @Nullable
    @OptionalString(code = "InvalidSortKey")
    String getSortKey();

    /**
     * Returns the order in which to sort the results.
     */
    @ApiArgument(
            description = "Which order to sort in"
    )
    @Nullable
    @SortOrder.Optional
    SortOrder getSortOrder();

    /**
     * Returns the first result row to return.
     */
    @ApiArgument(
            description = "Result pagination: the first row to return."
    )
    @Nullable
    @OptionalNumber(min = 0L, code = "InvalidFirstResult")
    Integer getFirstResult();

    /**
     * Returns the maximum number of rows to return.
     */
    @ApiArgument(
            description = "Result pagination: the number of rows to return."
    )
    @Nullable
    @OptionalNumber(min = 1L, max = 10000L, code = "InvalidMaxResults")
    Integer getMaxResults();
}
