/*
 * Deletes an artifact, named through setArtifactName, the only parameter this request sets.
 * handleResponse hands the reply object to the callback unchanged, because the request is typed on
 * CommanderObject rather than on a domain class.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteArtifactRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteArtifactRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
        implements DeleteArtifactRequest {

    DeleteArtifactRequestImpl() {
        super("deleteArtifact");
    }

    public void handleResponse(@NotNull CommanderObject obj) {

        m_callback.handleResponse(obj);
    }

    public DeleteArtifactRequest setArtifactName(String val) {
        setParameter("artifactName", val);
        return this;
    }

}
