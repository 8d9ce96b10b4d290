/*
 * Three states reported by ArtifactVersion.getArtifactVersionState, with lowercase names.
 */
package com.ralvibex.commander.client.domain;

public enum ArtifactVersionState {
    available,
    publishing,
    unavailable
}
