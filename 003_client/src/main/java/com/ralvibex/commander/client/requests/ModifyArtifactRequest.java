/*
 * Request typed to ArtifactCallback; artifact name, version name template and description are set
 * by setters returning this interface.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ArtifactCallback;

public interface ModifyArtifactRequest extends CommanderRequest<ArtifactCallback> {

    ModifyArtifactRequest setArtifactName(String artifactName);

    ModifyArtifactRequest setArtifactVersionNameTemplate(String artifactVersionNameTemplate);

    ModifyArtifactRequest setDescription(String description);

}
