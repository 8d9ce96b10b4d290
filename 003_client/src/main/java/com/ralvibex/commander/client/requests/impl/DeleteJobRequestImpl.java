/*
 * Deletes a job, identified by the id given to setJobId as a String. handleResponse forwards the
 * reply to the callback unchanged, with no domain wrapper.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteJobRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteJobRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
        implements DeleteJobRequest {

    DeleteJobRequestImpl() {
        super("deleteJob");
    }

    public void handleResponse(@NotNull CommanderObject obj) {

        m_callback.handleResponse(obj);
    }

    public DeleteJobRequest setJobId(String val) {
        setParameter("jobId", val);
        return this;
    }

}
