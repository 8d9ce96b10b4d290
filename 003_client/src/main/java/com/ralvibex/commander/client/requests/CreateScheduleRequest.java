/*
 * Declares chainable setters for a schedule-creation request whose result is typed by
 * ScheduleCallback. It also extends HasActualParameters with CreateScheduleRequest as the type
 * argument. Dates, times, interval, month days and week days are plain Strings.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.domain.IntervalUnits;
import com.ralvibex.commander.client.domain.MisfirePolicy;
import com.ralvibex.commander.client.responses.ScheduleCallback;

public interface CreateScheduleRequest extends CommanderRequest<ScheduleCallback>, HasActualParameters<CreateScheduleRequest> {
    //Requires
    CreateScheduleRequest setScheduleName(String scheduleName); //variable="/agent/target/restApiSchedules"

    CreateScheduleRequest setProjectName(String projectName);

    //Option
    CreateScheduleRequest setBeginDate(String beginDate);

    CreateScheduleRequest setCredentialName(String credentialName);

    CreateScheduleRequest setDescription(String description);

    CreateScheduleRequest setEndDate(String endDate);

    CreateScheduleRequest setInterval(String interval);

    /**
     * Takes an IntervalUnits value rather than a String, so only values of that type can be passed
     * for the unit that goes with the String interval.
     */
    CreateScheduleRequest setIntervalUnits(IntervalUnits intervalUnits);

    CreateScheduleRequest setMisfirePolicy(MisfirePolicy misfirePolicy);

    CreateScheduleRequest setMonthDays(String monthDays);

    CreateScheduleRequest setNewName(String newName);

    CreateScheduleRequest setProcedureName(String procedureName);

    CreateScheduleRequest setScheduleDisabled(Boolean scheduleDisabled);

    CreateScheduleRequest setStartTime(String startTime);

    CreateScheduleRequest setStopTime(String stopTime);

    CreateScheduleRequest setTimeZone(String timeZone);

    CreateScheduleRequest setWeekDays(String weekDays);
}
