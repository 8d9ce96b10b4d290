/*
 * Deletes a project, named through setProjectName, the one parameter this request carries.
 * handleResponse gives the reply to the callback unchanged, because the request is typed on
 * CommanderObject rather than on a domain class.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteProjectRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteProjectRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
        implements DeleteProjectRequest {

    DeleteProjectRequestImpl() {
        super("deleteProject");
    }

    public void handleResponse(@NotNull CommanderObject obj) {

        m_callback.handleResponse(obj);
    }

    public DeleteProjectRequest setProjectName(String val) {
        setParameter("projectName", val);
        return this;
    }

}
