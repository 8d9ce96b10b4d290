package com.ralvibex.query;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.persistence.RequiredQueryableEntityType;

import org.jetbrains.annotations.Nullable;

/**
 * The type of object to search and the filters they must pass.
 */
public interface SearchArguments extends FilterArguments {
    @ApiArgument(description = "The object type to search for.")
    @Nullable
    @RequiredQueryableEntityType
    String getObjectType();
}
