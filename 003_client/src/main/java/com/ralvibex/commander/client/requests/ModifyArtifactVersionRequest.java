/*
 * Request typed to ArtifactVersionCallback; every member returns this interface for chaining, and
 * dependent versions are supplied one String per addDependentArtifactVersion call, alongside a
 * boxed Boolean flag for removing all of them.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.domain.ArtifactVersionState;
import com.ralvibex.commander.client.responses.ArtifactVersionCallback;

public interface ModifyArtifactVersionRequest extends CommanderRequest<ArtifactVersionCallback> {

    ModifyArtifactVersionRequest addDependentArtifactVersion(String dependentArtifactVersion);

    ModifyArtifactVersionRequest setArtifactVersionName(String artifactVersionName);

    /**
     * Takes the ArtifactVersionState domain type rather than a String.
     */
    ModifyArtifactVersionRequest setArtifactVersionState(ArtifactVersionState artifactVersionState);

    ModifyArtifactVersionRequest setDescription(String description);

    ModifyArtifactVersionRequest setNewName(String newName);

    ModifyArtifactVersionRequest setRemoveAllDependentArtifactVersions(Boolean removeAllDependentArtifactVersions);

    ModifyArtifactVersionRequest setRepositoryName(String repositoryName);

}
