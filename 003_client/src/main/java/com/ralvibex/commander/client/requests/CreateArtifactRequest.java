/*
 * Declares a request that creates an artifact from a key, group id, description and version-name
 * template, answered through ArtifactCallback.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ArtifactCallback;

public interface CreateArtifactRequest extends CommanderRequest<ArtifactCallback> {
	CreateArtifactRequest setArtifactKey(String artifactKey);
	CreateArtifactRequest setArtifactVersionNameTemplate(String artifactVersionNameTemplate);
	CreateArtifactRequest setDescription(String description);
	CreateArtifactRequest setGroupId(String groupId);
}
