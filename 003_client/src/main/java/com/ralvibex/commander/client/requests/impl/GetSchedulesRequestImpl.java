/*
 * Lists schedules for the project name given through setProjectName, which stores "projectName"
 * and returns this. handleResponse walks every "schedule" child of the reply, wraps each in a
 * ScheduleImpl in reply order, and calls the list callback once with the result.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Schedule;
import com.ralvibex.commander.client.domain.impl.ScheduleImpl;
import com.ralvibex.commander.client.requests.GetSchedulesRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ScheduleListCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetSchedulesRequestImpl extends AbstractCommanderRequest<java.util.List<Schedule>, ScheduleListCallback>
    implements GetSchedulesRequest {
    GetSchedulesRequestImpl() {
        super("getSchedules");
    }

    @Override
    public GetSchedulesRequest setProjectName(final String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        final List<CommanderObject> responseObjs = response.getChildList("schedule");
        // Capacity matches the child count, so four schedules fill a list of capacity four without
        // resizing; zero schedules give an empty list rather than null.
        final List<Schedule> wsList = new ArrayList<Schedule>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new ScheduleImpl(responseObj));
        }

        m_callback.handleResponse(wsList);
    }

}
