package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.IntervalUnits;
import com.ralvibex.commander.client.domain.MisfirePolicy;
import com.ralvibex.commander.client.domain.Schedule;
import com.ralvibex.commander.client.domain.impl.ScheduleImpl;
import com.ralvibex.commander.client.protocol.CommanderRequestFragment;
import com.ralvibex.commander.client.requests.CreateScheduleRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ScheduleCallback;

import org.jetbrains.annotations.NotNull;

/**
 * Impl class for createSchedule
 *         command.</p>
 */
class CreateScheduleRequestImpl extends
        AbstractCommanderRequest<Schedule, ScheduleCallback> 
                implements CreateScheduleRequest {

    /**
     * Package-private. The string handed up is the command name for this request.
     */
    CreateScheduleRequestImpl() {
        super("createSchedule");
    }

    /**
     * Adds an actual parameter.
     * @return The request.
     */
    @Override
    public CreateScheduleRequest addActualParameter(
            String actualParameterName, String value) {
        // A fresh fragment per call keeps each name paired with its own value. For example,
        // addActualParameter("branch", "main") yields one fragment with actualParameterName=branch
        // and value=main.
        CommanderRequestFragment frag = new CommanderRequestFragment();
        frag.setParameter("actualParameterName", actualParameterName);
        frag.setParameter("value", value);
        // Each fragment is added under "actualParameter" with addParameter, so repeated calls put
        // several actual parameters on one request.
        addParameter("actualParameter", frag);
        return this;
    }
    
    /**
     * Handles the response received from the server.
     * <p>WARNING: this is an internal calls, please do not call it
     * unless you know what you are doing.</p> 
     */
    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // The schedule child is fetched twice and is wrapped in ScheduleImpl only when present.
        if (response.getChild("schedule") != null) {
            m_callback.handleResponse(new ScheduleImpl(response.getChild("schedule")));
        }
        else {
            // A response without a schedule element reaches the callback as null.
            m_callback.handleResponse(null);
        }
    }

    /**
     * Initial date for the schedule.
     * @param beginDate
     * @return The request.
     */
    @Override
    public CreateScheduleRequest setBeginDate(String beginDate) {
        // Dates go out as plain strings. No parsing or format check happens in this class.
        setParameter("beginDate", beginDate);
        return this;
    }

    /**
     * The credential used to run the schedule.
     * @param credentialName
     * @return The request.
     */
    @Override
    public CreateScheduleRequest setCredentialName(String credentialName) {
        setParameter("credentialName", credentialName);
        return this;
    }

    /**
     * An optional description for the schedule.
     * @param description
     * @return The request.
     */
    @Override
    public CreateScheduleRequest setDescription(String description) {
        setParameter("description", description);
        return this;
    }

    /**
     * Date at which the schedule should become inactive.
     * @param endDate
     * @return The request.
     */
    @Override
    public CreateScheduleRequest setEndDate(String endDate) {
        setParameter("endDate", endDate);
        return this;
    }

    /**
     * Interval between successive invocations of the schedule.
     * @param interval
     * @return The request.
     */
    @Override
    public CreateScheduleRequest setInterval(String interval) {
        // The interval is a String with no unit of its own. Its meaning depends on the value given
        // to setIntervalUnits.
        setParameter("interval", interval);
        return this;
    }

    /**
     * This works in conjunction with the 'interval' parameter.
     * @param intervalUnits
     * @return The request.
     */
    @Override
    public CreateScheduleRequest setIntervalUnits(
            IntervalUnits intervalUnits) {
        // The enum constant's name() is what is sent, so renaming a constant changes the value in
        // the request. A null argument throws NullPointerException here before anything is set.
        setParameter("intervalUnits", intervalUnits.name());
        return this;
    }

    /**
     * A MisfirePolicy to determine the execution behavior of the 
     * schedule if it is overdue.
     * @param misfirePolicy
     * @return The request.
     */
    @Override
    public CreateScheduleRequest setMisfirePolicy(
            MisfirePolicy misfirePolicy) {
        // As with intervalUnits, null throws NullPointerException and the constant's name() is the
        // value sent.
        setParameter("misfirePolicy", misfirePolicy.name());
        return this;
    }

    /**
     * A 'cron' notation specifying the days of the month on which the 
     * schedule should be invoked.
     * @param monthDays
     * @return The request.
     */
    @Override
    public CreateScheduleRequest setMonthDays(String monthDays) {
        // The cron-style day list is sent verbatim, with no validation here.
        setParameter("monthDays", monthDays);
        return this;
    }

    /**
     * If present, attempts to rename the schedule.
     * @param newName
     * @return The request.
     */
    @Override
    public CreateScheduleRequest setNewName(String newName) {
        setParameter("newName", newName);
        return this;
    }

    /**
     * The procedure to run.
     * @param procedureName
     * @return The request.
     */
    @Override
    public CreateScheduleRequest setProcedureName(String procedureName) {
        setParameter("procedureName", procedureName);
        return this;
    }

    /**
     * Name of the project.
     * @param projectName
     * @return The request.
     */
    @Override
    public CreateScheduleRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    /**
     * If true, disables the schedule.
     * @param scheduleDisabled
     * @return The request.
     */
    @Override
    public CreateScheduleRequest setScheduleDisabled(Boolean scheduleDisabled) {
        setParameter("scheduleDisabled", scheduleDisabled);
        return this;
    }

    /**
     * Name of schedule to create.
     * @param scheduleName
     * @return The request.
     */
    @Override
    public CreateScheduleRequest setScheduleName(String scheduleName) {
        setParameter("scheduleName", scheduleName);
        return this;
    }

    /**
     * Time of day at which the schedule is to become active.
     * @param startTime
     * @return The request.
     */
    @Override
    public CreateScheduleRequest setStartTime(String startTime) {
        // Times of day are strings too, and they are read in the zone given by setTimeZone.
        setParameter("startTime", startTime);
        return this;
    }

    /**
     * Time of day at which the schedule should cease to be active 
     * (repeatedly, for each day of its existence).
     * @param stopTime
     * @return The request.
     */
    @Override
    public CreateScheduleRequest setStopTime(String stopTime) {
        setParameter("stopTime", stopTime);
        return this;
    }

    /**
     * A Java timezone name for time-related parameters to the 
     * schedule.
     * @param timeZone
     * @return The request.
     */
    @Override
    public CreateScheduleRequest setTimeZone(String timeZone) {
        // The zone name is passed through. It is not checked against known zone IDs in this class.
        setParameter("timeZone", timeZone);
        return this;
    }

    /**
     * A 'cron' notation specifying the days of the week on which the 
     * schedule should be invoked.
     * @param weekDays
     * @return The request.
     */
    @Override
    public CreateScheduleRequest setWeekDays(String weekDays) {
        setParameter("weekDays", weekDays);
        return this;
    }

}
