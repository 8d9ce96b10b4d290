package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Artifact;

import java.util.List;

/**
 * Callback interface for commands returning List<Artifact>.
 */
public interface ArtifactListCallback extends BaseCallback<List<Artifact>> {
}
