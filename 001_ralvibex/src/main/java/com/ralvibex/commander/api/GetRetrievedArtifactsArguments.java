/*
 * Adds two optional filters, a component name and a resource name, to the job arguments.
 * GetRetrievedArtifactsOperation passes both values to the artifact lookup.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface GetRetrievedArtifactsArguments extends JobArguments {

    @Nullable
    @Expand
    @OptionalName
    @ApiArgument(description = "The name of the component.")
    String getComponentName();

    @Nullable
    @Expand
    @OptionalName
    @ApiArgument(description = "The name of the resource.")
    String getResourceName();
}
