package com.ralvibex.query;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * The properties to render with each object found, each a "select" element.
 */
public interface SelectArguments extends Arguments {
    @ApiArgument(description = "Properties to return with each object.", alternatName = "select")
    @Nullable
    Collection<SelectSpec> getSelects();
}
