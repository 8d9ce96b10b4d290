/*
 * Adds an optional collection of dependent artifact version names, shared by the add and the
 * remove dependents APIs. The collection's string check uses a maximum of 255 and reports
 * NameTooLong.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalStringCollection;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface ArtifactVersionMembershipArguments extends ArtifactVersionArguments {
    @ApiArgument(description = "List of dependent artifactVersions to add/remove from the artifactVersion.",
            alternatName = "dependentArtifactVersion")
    @Nullable
    @OptionalStringCollection(code = "NameTooLong", max = 255)
    Collection<String> getDependentArtifactVersions();
}
