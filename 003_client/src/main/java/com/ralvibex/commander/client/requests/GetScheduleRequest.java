/*
 * Request typed to ScheduleCallback; project and schedule names are set through chainable setters
 * returning this interface.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ScheduleCallback;

public interface GetScheduleRequest extends CommanderRequest<ScheduleCallback> {

    GetScheduleRequest setProjectName(String projectName);

    GetScheduleRequest setScheduleName(String scheduleName);

}
