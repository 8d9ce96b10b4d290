/*
 * Request typed to ScheduleListCallback, with one project name setter that returns the request.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ScheduleListCallback;

public interface GetSchedulesRequest extends CommanderRequest<ScheduleListCallback> {

    GetSchedulesRequest setProjectName(String projectName);

}
