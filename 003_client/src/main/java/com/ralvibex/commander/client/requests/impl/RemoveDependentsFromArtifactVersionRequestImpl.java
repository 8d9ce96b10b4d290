/*
 * Builds a removeDependentsFromArtifactVersion command that names one artifact version plus
 * dependent versions supplied one per call, and forwards the server's raw answer to the callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.RemoveDependentsFromArtifactVersionRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class RemoveDependentsFromArtifactVersionRequestImpl extends
                                                     AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
        implements RemoveDependentsFromArtifactVersionRequest {
    RemoveDependentsFromArtifactVersionRequestImpl() {
        super("removeDependentsFromArtifactVersion");
    }

    public void handleResponse(@NotNull CommanderObject answer) {
        m_callback.handleResponse(answer);
    }

    /**
     * Uses addParameter, not setParameter, with the fixed key dependentArtifactVersion. Each call
     * passes a single version string, so listing several dependents means calling this once per
     * version.
     */
    public RemoveDependentsFromArtifactVersionRequest addDependentArtifactVersion(String dependentArtifactVersion) {
        addParameter("dependentArtifactVersion", dependentArtifactVersion);
        return this;
    }

    public RemoveDependentsFromArtifactVersionRequest setArtifactVersionName(String artifactVersionName) {
        setParameter("artifactVersionName", artifactVersionName);
        return this;
    }
}
