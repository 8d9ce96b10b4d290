package com.ralvibex.query;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * The filters of a search, each a "filter" element.
 */
public interface FilterArguments extends Arguments {
    @ApiArgument(description = "Filters the objects must pass.", alternatName = "filter")
    @Nullable
    Collection<Filter<?>> getFilters();
}
