/*
 * Declares a chainable request that deletes a schedule by name, optionally with its project name,
 * answered through CommanderObjectCallback.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteScheduleRequest extends CommanderRequest<CommanderObjectCallback> {
    //Required
    DeleteScheduleRequest setScheduleName(String scheduleName); //variable="/projects/$[/session/restApiProjects]/schedules"

    //Optional
    DeleteScheduleRequest setProjectName(String projectName);

}
