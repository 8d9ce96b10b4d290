/*
 * Builds a deleteSchedule call that names the schedule together with its project. The constructor
 * fixes the operation name in the inherited base, and each of the two setters stores one argument
 * through setParameter and returns this so they can be chained. handleResponse passes the
 * CommanderObject reply unchanged to the inherited callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteScheduleRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

/**
 * Package-private, so callers reach it through the DeleteScheduleRequest interface.
 */
class DeleteScheduleRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback> implements DeleteScheduleRequest {

    DeleteScheduleRequestImpl() {
        super("deleteSchedule");
    }

    @Override
    public void handleResponse(@NotNull final CommanderObject response) {
        m_callback.handleResponse(response);
    }

    @Override
    public DeleteScheduleRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public DeleteScheduleRequest setScheduleName(String scheduleName) {
        setParameter("scheduleName", scheduleName);
        return this;
    }
}
