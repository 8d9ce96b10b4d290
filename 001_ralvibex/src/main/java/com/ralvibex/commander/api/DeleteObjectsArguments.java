package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.persistence.RequiredDeletableEntityType;

import org.jetbrains.annotations.NotNull;

/**
 * Arguments for the delete object operation.
 */
public interface DeleteObjectsArguments extends FindArguments, LimitArguments, SortArguments {

    /**
     * The type of object to delete.
     */

    @NotNull
    @RequiredDeletableEntityType
    @ApiArgument(description = "The type of object to delete.")
    String getObjectType();
}
