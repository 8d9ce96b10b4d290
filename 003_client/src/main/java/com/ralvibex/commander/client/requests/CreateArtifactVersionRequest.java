/*
 * Declares a request that creates an artifact version, answered through ArtifactVersionCallback.
 * Besides String names, it takes a Long job step id and an add-prefixed method for dependent
 * artifact versions; its other methods are set-prefixed.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ArtifactVersionCallback;

public interface CreateArtifactVersionRequest extends CommanderRequest<ArtifactVersionCallback> {
	CreateArtifactVersionRequest addDependentArtifactVersion(String dependentArtifactVersion);
	CreateArtifactVersionRequest setArtifactKey(String artifactKey);
	CreateArtifactVersionRequest setArtifactName(String artifactName);
	CreateArtifactVersionRequest setDescription(String description);
	CreateArtifactVersionRequest setGroupId(String groupId);
	CreateArtifactVersionRequest setJobStepId(Long jobStepId);
	CreateArtifactVersionRequest setRepositoryName(String repositoryName);
	CreateArtifactVersionRequest setVersion(String version);
}
