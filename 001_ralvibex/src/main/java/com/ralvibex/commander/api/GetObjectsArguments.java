/*
 * Declares the optional arguments for fetching objects by id: the inherited select arguments plus
 * flags for computed values, access maps and latest revision data, and the list of object-id
 * strings.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.query.SelectArguments;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalCollection;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface GetObjectsArguments extends SelectArguments {
    /**
     * Has no ApiArgument description; when it is true, GetObjectsOperation switches the view name
     * to "Computed".
     */
    @Nullable
    @OptionalBoolean
    public Boolean getComputed();

    @ApiArgument(description = "True to fetch their access maps as well.")
    @Nullable
    @OptionalBoolean
    public Boolean getIncludeAccess();

    @ApiArgument(description = "Include the latest revision data for versioned objects")
    @Nullable
    @OptionalBoolean
    Boolean getIncludeLatestRevision();

    @ApiArgument(description = "List of object-id's of interest.", alternatName = "objectId")
    @Nullable
    @OptionalCollection(code = "InvalidObjectId")
    Collection<String> getObjectIds();
}
