/*
 * Declares a request carrying an artifact version name and dependent artifact versions, answered
 * through CommanderObjectCallback. Both methods return the request type so calls chain.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface AddDependentsToArtifactVersionRequest extends CommanderRequest<CommanderObjectCallback> {
	AddDependentsToArtifactVersionRequest addDependentArtifactVersion(String dependentArtifactVersion);
	AddDependentsToArtifactVersionRequest setArtifactVersionName(String artifactVersionName);
}
