/*
 * Builds the "modifyArtifact" command from up to three string parameters. When the reply holds an
 * "artifact" child, it is wrapped in an ArtifactImpl for the callback. Each setter returns this,
 * so a caller can chain them before sending.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Artifact;
import com.ralvibex.commander.client.domain.impl.ArtifactImpl;
import com.ralvibex.commander.client.requests.ModifyArtifactRequest;
import com.ralvibex.commander.client.responses.ArtifactCallback;
import com.ralvibex.commander.client.responses.CommanderObject;

import org.jetbrains.annotations.NotNull;

class ModifyArtifactRequestImpl extends AbstractCommanderRequest<Artifact, ArtifactCallback> implements ModifyArtifactRequest {
    ModifyArtifactRequestImpl() {
        super("modifyArtifact");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // A reply without the child gives the callback null rather than failing, so callbacks must
        // cope with a missing artifact.
        if (response.getChild("artifact") != null) {
            m_callback.handleResponse(new ArtifactImpl(response.getChild("artifact")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public ModifyArtifactRequest setArtifactName(String artifactName) {
        // Selects which artifact is modified; the other two setters carry the changes.
        setParameter("artifactName", artifactName) ;
        return this;
    }

    @Override
    public ModifyArtifactRequest setArtifactVersionNameTemplate(String artifactVersionNameTemplate) {
        setParameter("artifactVersionNameTemplate", artifactVersionNameTemplate) ;
        return this;
    }

    @Override
    public ModifyArtifactRequest setDescription(String description) {
        setParameter("description", description) ;
        return this;
    }
}
