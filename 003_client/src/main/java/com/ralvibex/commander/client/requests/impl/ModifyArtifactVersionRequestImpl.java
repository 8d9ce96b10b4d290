/*
 * Builds the "modifyArtifactVersion" command, storing one parameter per setter and returning this
 * from each for chaining. Dependent versions go through addParameter while the other setters use
 * setParameter, and a Boolean flag for removing all dependent versions sits beside it. The reply's
 * "artifactVersion" child becomes an ArtifactVersionImpl for the callback, or null is passed when
 * it is absent.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.ArtifactVersion;
import com.ralvibex.commander.client.domain.ArtifactVersionState;
import com.ralvibex.commander.client.domain.impl.ArtifactVersionImpl;
import com.ralvibex.commander.client.requests.ModifyArtifactVersionRequest;
import com.ralvibex.commander.client.responses.ArtifactVersionCallback;
import com.ralvibex.commander.client.responses.CommanderObject;

import org.jetbrains.annotations.NotNull;

class ModifyArtifactVersionRequestImpl extends AbstractCommanderRequest<ArtifactVersion, ArtifactVersionCallback> implements ModifyArtifactVersionRequest {
    ModifyArtifactVersionRequestImpl() {
        super("modifyArtifactVersion");
    }

    @Override
    public ModifyArtifactVersionRequest addDependentArtifactVersion(String dependentArtifactVersion) {
        // The only setter in this class that calls addParameter instead of setParameter; it still
        // returns this for chaining.
        addParameter("dependentArtifactVersion", dependentArtifactVersion);
        return this;
    }

    @Override
    public void handleResponse(@NotNull  CommanderObject response) {
        if (response.getChild("artifactVersion") != null) {
            // The child is looked up twice, once for the test and once for the wrap; with no child
            // the callback gets null.
            m_callback.handleResponse(new ArtifactVersionImpl(response.getChild("artifactVersion")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public ModifyArtifactVersionRequest setArtifactVersionName(String artifactVersionName) {
        setParameter("artifactVersionName", artifactVersionName) ;
        return this;
    }

    @Override
    public ModifyArtifactVersionRequest setArtifactVersionState(ArtifactVersionState artifactVersionState) {
        // The enum goes out as its constant name via name(), so renaming a constant changes the
        // text sent; passing null throws NullPointerException here before anything is stored.
        setParameter("artifactVersionState", artifactVersionState.name()) ;
        return this;
    }

    @Override
    public ModifyArtifactVersionRequest setDescription(String description) {
        setParameter("description", description) ;
        return this;
    }

    @Override
    public ModifyArtifactVersionRequest setNewName(String newName) {
        setParameter("newName", newName) ;
        return this;
    }

    @Override
    public ModifyArtifactVersionRequest setRemoveAllDependentArtifactVersions(Boolean removeAllDependentArtifactVersions) {
        // Passed as a Boolean object and not converted to text here, unlike the enum setter; a
        // null is forwarded as is.
        setParameter("removeAllDependentArtifactVersions", removeAllDependentArtifactVersions) ;
        return this;
    }

    @Override
    public ModifyArtifactVersionRequest setRepositoryName(String repositoryName) {
        setParameter("repositoryName", repositoryName) ;
        return this;
    }
}
