package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

/**
 * Removes dependent artifact versions from a specified artifact version.
 */
public interface RemoveDependentsFromArtifactVersionRequest extends CommanderRequest<CommanderObjectCallback> {

    /**
     * (Required) The fully-qualified artifact version name of a dependent artifact version
     * that you want to remove from the specified artifact version.
     */
    public RemoveDependentsFromArtifactVersionRequest addDependentArtifactVersion(String dependentArtifactVersion);

    /**
     * (Required) Artifact version name from which the dependent artifact versions are removed.
     * The name is a fully-qualified path consisting of the following
     * syntax: <artifact-groupname>:<artifactname>:<versionname>
     */
    public RemoveDependentsFromArtifactVersionRequest setArtifactVersionName(String artifactVersionName);
}
