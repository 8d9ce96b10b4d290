/*
 * Fetches one schedule using a project name and a schedule name. The two setters store
 * "projectName" and "scheduleName" and return this for chaining, and handleResponse builds a
 * ScheduleImpl from the reply's "schedule" child.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Schedule;
import com.ralvibex.commander.client.domain.impl.ScheduleImpl;
import com.ralvibex.commander.client.requests.GetScheduleRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ScheduleCallback;

import org.jetbrains.annotations.NotNull;

class GetScheduleRequestImpl extends AbstractCommanderRequest<Schedule, ScheduleCallback>
    implements GetScheduleRequest {
    GetScheduleRequestImpl() {
        super("getSchedule");
    }

    @Override
    public GetScheduleRequest setProjectName(final String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public GetScheduleRequest setScheduleName(final String scheduleName) {
        setParameter("scheduleName", scheduleName);
        return this;
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // Without a "schedule" child the callback receives null, so a missing schedule and a
        // present one are told apart only by that null check.
        if (response.getChild("schedule") != null) {
            m_callback.handleResponse(new ScheduleImpl(response.getChild("schedule")));
        }
        else {
            m_callback.handleResponse(null);
        }
    }

}
