package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.ArtifactVersionState;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalId;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalStringCollection;

import java.util.Collection;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments for modifiying or creating an ArtifactVersion.
 */
public interface CreateOrModifyArtifactVersionArguments extends DescriptionArguments, RenameArguments {

    /**
     * The artifactKey component of the GAV coordinates.
     *
     * @return the artifactKey.
     */
    @Nullable
    @OptionalName(
        pattern = "[^\\\\:\"<>|?*/;,'`~]+",
        message = "must be between {min} and {max} characters and cannot contain: \\:\"<>|?*/;,'`~"
    )
    @ApiArgument(modes = CrudMode.CREATE, description = "The artifactKey component of the GAV (GroupId/ArtifactVersionId/Version) coordinates.")
    String getArtifactKey();

    /**
     * The groupId component of the GAV coordinates.
     *
     * @return the groupId.
     */
    @Nullable
    @OptionalName(
            pattern = "[^\\\\:\"<>|?*/;,'`~]+",
            message = "must be between {min} and {max} characters and cannot contain: \\:\"<>|?*/;,'`~"
    )
    @ApiArgument(modes = CrudMode.CREATE, description = "The groupId component of the GAV (GroupId/ArtifactVersionId/Version) coordinates.")
    String getGroupId();

    /**
     * The name of the artifact containing the artifactVersion.
     *
     * @return the name of the artifact.
     */
    @Nullable
    @OptionalName(
            pattern = "[^\\\\\"<>|?*/;,'`~]+",
            message = "must be between {min} and {max} characters and cannot contain: \\\"<>|?*/;,'`~"
    )
    @ApiArgument(modes = CrudMode.CREATE, description = "The name of the artifact containing the artifactVersion.")
    String getArtifactName();

    /**
     * The version component of the GAV (GroupId/ArtifactVersionId/Version) coordinates.
     *
     * @return the version.
     */
    @Nullable
    @OptionalName(
            pattern = "[^\\\\:\"<>|?*/;,'`~]+",
            message = "must be between {min} and {max} characters and cannot contain: \\:\"<>|?*/;,'`~"
    )
    @ApiArgument(modes = CrudMode.CREATE,  position = 0, description = "The version component of the GAV (GroupId/ArtifactVersionId/Version) coordinates.")
    String getVersion();

    /**
     * The name of the artifact repository.
     *
     * @return the name of the artifact repository.
     */
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the artifact repository.")
    String getRepositoryName();


    /**
     * The id of the job step; used to make a project association.
     *
     * @return the id of the job step.
     */
    @Nullable
    @OptionalId
    @ApiArgument(modes = CrudMode.CREATE, description = "The id of the job step; used to make a project association.")
    UUID getJobStepId();


    /**
     * The name of the artifactVersion.
     *
     * @exclude
     * @return the name of the artifactVersion.
     */
    @Nullable
    @Expand
    @OptionalName
    @ApiArgument(position = 0, modes = CrudMode.UPDATE, description = "The name of the artifact version.")
    String getArtifactVersionName();

    /**
     * The state of the artifactVersion.
     *
     * @return the state of the artifactVersion
     */
    @Nullable
    @ArtifactVersionState.Optional
    @ApiArgument(description = "The state of the artifact version.", modes = CrudMode.UPDATE)
    ArtifactVersionState getArtifactVersionState();

    /**
     * The set of artifactVersions on which this artifactVersion depends.
     *
     * @return the set of dependent artifactVersion names.
     */
    @Nullable
    @OptionalStringCollection(max = 255, code = "NameTooLong")
    @ApiArgument(alternatName = "dependentArtifactVersion", description = "The set of artifactVersions on which this artifactVersion depends.")
    Collection<String> getDependentArtifactVersions();

    /**
     * If true then all dependencies will be removed.
     *
     * @return boolean removeAllDependentArtifacts
     */
    @Nullable
    @OptionalBoolean
    @ApiArgument(modes = CrudMode.UPDATE, description = "If true then all dependencies will be removed.")
    Boolean getRemoveAllDependentArtifactVersions();


}
