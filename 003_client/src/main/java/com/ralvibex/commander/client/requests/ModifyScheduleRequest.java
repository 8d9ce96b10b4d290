package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.domain.IntervalUnits;
import com.ralvibex.commander.client.domain.MisfirePolicy;
import com.ralvibex.commander.client.responses.ScheduleCallback;

/**
 * Modifies a schedule. Only schedule name, description, and disabled status
 * can be modified (for a schedule that contains a procedure; more fields are
 * available to modify for a workflow definition).
 */
public interface ModifyScheduleRequest extends CommanderRequest<ScheduleCallback>, HasActualParameters<ModifyScheduleRequest> {

    /**
     * (Optional) A date, in yyyy-MM-dd format, that indicates when to begin executing the
     * procedure.
     */
    public ModifyScheduleRequest setBeginDate(String beginDate);

    /**
     * (Optional) Call actualParameter more than once to update your
     * procedure when actual parameters are added or modified. Actual
     * parameters are inherited from the container of this object, if present.
     */
    public ModifyScheduleRequest setClearActualParameters(Boolean clearActualParameters);

    /**
     * (Optional) The name of the credential in the project to use for the
     * procedure.
     */
    public ModifyScheduleRequest setCredentialName(String credentialName);

    /**
     * (Optional) The description for the schedule.
     */
    public ModifyScheduleRequest setDescription(String description);

    /**
     * (Optional) If present, indicates that the schedule will run until the date
     * specified in yyyy-MM-dd format.
     */
    public ModifyScheduleRequest setEndDate(String endDate);

    /**
     * (Optional) The number of intervalUnits between executions of the schedule. Must be
     * greater than zero and is an integer.
     */
    public ModifyScheduleRequest setInterval(String interval);

    /**
     * (Required) The units of time for the schedule.
     */
    public ModifyScheduleRequest setIntervalUnits(IntervalUnits intervalUnits);

    /**
     * (Optional) The way to handle missed executions (see "Misfire Policy").
     */
    public ModifyScheduleRequest setMisfirePolicy(MisfirePolicy misfirePolicy);

    /**
     * (Optional) (monthly only) Defer the schedule to certain days of the month. This
     * string overrides interval.
     */
    public ModifyScheduleRequest setMonthDays(String monthDays);

    /**
     * (Optional) A new name for the schedule.
     */
    public ModifyScheduleRequest setNewName(String newName);

    /**
     * (Optional) The procedure to run. Must be given with projectName or can be a full
     * path (projName:procName) if the project is not given.
     */
    public ModifyScheduleRequest setProcedureName(String procedureName);

    /**
     * (Optional) The project name that contains the schedule.
     */
    public ModifyScheduleRequest setProjectName(String projectName);

    /**
     * (Optional) If true, then the schedule is disabled so that it does not run
     * (default = false).
     */
    public ModifyScheduleRequest setScheduleDisabled(Boolean scheduleDisabled);

    /**
     * (Required) A unique name for the schedule.
     */
    public ModifyScheduleRequest setScheduleName(String scheduleName);

    /**
     * (Required) The time to begin the procedure on the beginDate day, specified as
     * HH:MM.
     */
    public ModifyScheduleRequest setStartTime(String startTime);

    /**
     * (Optional) The time to stop the procedure on the endDate day, specified as
     * HH:MM.
     */
    public ModifyScheduleRequest setStopTime(String stopTime);

    /**
     * (Optional) An enumerated value listed in the time zone of the client or local
     * machine. For a list of time zones, refer to Timezones. Your Java VM must be
     * correctly configured for this time zone to be used.
     */
    public ModifyScheduleRequest setTimeZone(String timeZone);

    /**
     * (Optional) (weekly only) Defer the schedule to certain days of the week. This
     * string overrides interval.
     */
    public ModifyScheduleRequest setWeekDays(String weekDays);
}
