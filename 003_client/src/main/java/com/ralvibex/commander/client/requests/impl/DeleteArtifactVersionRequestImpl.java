/*
 * Deletes an artifact version, identified by the single name given to setArtifactVersionName.
 * Nothing is wrapped or inspected on the way back: handleResponse forwards the raw CommanderObject
 * reply directly to the callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteArtifactVersionRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteArtifactVersionRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
        implements DeleteArtifactVersionRequest {

    DeleteArtifactVersionRequestImpl() {
        super("deleteArtifactVersion");
    }

    public void handleResponse(@NotNull CommanderObject obj) {

        m_callback.handleResponse(obj);
    }

    public DeleteArtifactVersionRequest setArtifactVersionName(String val) {
        setParameter("artifactVersionName", val);
        return this;
    }

}
