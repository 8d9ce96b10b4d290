/*
 * Declares the arguments of a generic object search: find, limit, select and sort arguments plus
 * the object type and four optional flags. Each flag is a nullable Boolean that
 * FindObjectsOperation passes through ConvertUtil.unbox.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.persistence.RequiredQueryableEntityType;
import com.ralvibex.query.SelectArguments;
import com.ralvibex.validation.OptionalBoolean;

import org.jetbrains.annotations.Nullable;

public interface FindObjectsArguments extends FindArguments, LimitArguments, SelectArguments, SortArguments {
    /**
     * When true, FindObjectsOperation sets the context view name to Computed before fetching
     * elements.
     */
    @Nullable
    @OptionalBoolean
    Boolean getComputed();

    @ApiArgument(description = "True to fetch the objects' access maps as well.")
    @Nullable
    @OptionalBoolean
    Boolean getIncludeAccess();

    @ApiArgument(description = "Include versions/entity revision if it is a revisionable object in the serach result")
    @Nullable
    @OptionalBoolean
    Boolean getIncludeEntityRevisions();

    @ApiArgument(description = "Include the latest revision data for versioned objects")
    @Nullable
    @OptionalBoolean
    Boolean getIncludeLatestRevision();

    /**
     * Nullable here, but FindObjectsOperation's validation throws MissingArgument when
     * EntityTypeRegistry.fromName yields null for this value.
     */
    @ApiArgument(description = "The object type to search for.")
    @Nullable
    @RequiredQueryableEntityType
    String getObjectType();
}
