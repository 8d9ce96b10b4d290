/*
 * Declares the arguments for creating or modifying an environment inventory item, adding optional
 * artifact, tier and status fields to the description and item-locating arguments it extends.
 * Every getter here is nullable; the create-or-modify operation in this document replaces a null
 * status with success and skips null source and url values.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.JobOutcome;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyEnvironmentInventoryItemArguments
        extends DescriptionArguments, EnvironmentInventoryItemArguments {
    @ApiArgument(description = "Name of the application tier")
    @Expand
    @OptionalString
    @Nullable
    String getApplicationTierName();

    @ApiArgument(description = "Artifact name for the inventory item")
    @Expand
    @OptionalString
    @Nullable
    String getArtifactName();

    @ApiArgument(description = "Source of the artifact")
    @Expand
    @OptionalString
    @Nullable
    String getArtifactSource();

    @ApiArgument(description = "Url of the artifact")
    @Expand
    @OptionalString
    @Nullable
    String getArtifactUrl();

    @ApiArgument(description = "Artifact version for the inventory item")
    @Expand
    @OptionalString
    @Nullable
    String getArtifactVersion();

    /**
     * Null means the status was not given; the operation then records JobOutcome.success.
     */
    @ApiArgument(description = "Inventory deployment status")
    @Expand
    @Nullable
    @JobOutcome.Optional
    JobOutcome getStatus();

}
