package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Artifact;

/**
 * Callback interface for commands returning Artifact.
 */
public interface ArtifactCallback extends BaseCallback<Artifact> {
}
