/*
 * Adds an optional collection of sort specifications, also accepted under the alternate name
 * "sort"; an invalid entry is reported as InvalidSortOrder.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.SortSpec;
import com.ralvibex.validation.OptionalCollection;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface SortArguments extends Arguments {
    @Nullable
    @OptionalCollection(code = "InvalidSortOrder")
    @ApiArgument(description = "Sort specifications.", alternatName = "sort")
    Collection<SortSpec> getSorts();
}
