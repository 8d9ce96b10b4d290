package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.query.FilterArguments;
import com.ralvibex.util.CrudMode;
import com.ralvibex.validation.OptionalNumber;

import org.jetbrains.annotations.Nullable;

/**
 * Adds a first-page size to the shared filter arguments. The size may be null or zero, and a
 * negative value fails validation with code InvalidInteger.
 */
public interface FindArguments extends FilterArguments {

    int DEFAULT_MAX_IDS = 1000;

    /**
     * Number of objects to read back in first reply.
     *
     * @return number of objects to read back in first reply
     */
    @ApiArgument(description = "The number of objects to return as the first page of results.", modes = CrudMode.READ)
    @Nullable
    @OptionalNumber(min = 0L, code = "InvalidInteger", message = "must be >= 0")
    Integer getNumObjects();

}
