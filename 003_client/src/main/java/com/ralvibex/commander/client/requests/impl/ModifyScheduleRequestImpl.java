/*
 * Builds a modifySchedule command for the client: each setter records one named parameter on the
 * inherited request state and returns the same object so calls can be chained. addActualParameter
 * instead nests a name/value pair inside its own fragment, filed under the actualParameter key.
 * When the reply arrives, handleResponse looks for a schedule child and hands the inherited
 * m_callback either a ScheduleImpl built from it or null.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.IntervalUnits;
import com.ralvibex.commander.client.domain.MisfirePolicy;
import com.ralvibex.commander.client.domain.Schedule;
import com.ralvibex.commander.client.domain.impl.ScheduleImpl;
import com.ralvibex.commander.client.protocol.CommanderRequestFragment;
import com.ralvibex.commander.client.requests.ModifyScheduleRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ScheduleCallback;

import org.jetbrains.annotations.NotNull;

class ModifyScheduleRequestImpl extends AbstractCommanderRequest<Schedule,ScheduleCallback> implements ModifyScheduleRequest {

    /**
     * The string passed up is the command name the request is sent under; every parameter set
     * through this object belongs to that command.
     */
    ModifyScheduleRequestImpl() {
        super("modifySchedule");
    }

    @Override
    public ModifyScheduleRequest addActualParameter(String paramName, String value) {
        // A new fragment is built on each call, so every call produces its own pair of
        // actualParameterName and value. The pair goes through addParameter, not setParameter.
        CommanderRequestFragment frag = new CommanderRequestFragment();

        // TODO: protect against bogus keys.
        frag.setParameter("actualParameterName", paramName);
        frag.setParameter("value", value);

        addParameter("actualParameter", frag);

        return this;
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // A reply without a schedule child is not an error here: the callback still runs, with
        // null, so callbacks must handle a missing schedule. getChild is called twice with the
        // same key, once for the test and once to build the wrapper.
        if (response.getChild("schedule") != null) {
            m_callback.handleResponse(new ScheduleImpl(response.getChild("schedule")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public ModifyScheduleRequest setBeginDate(String beginDate) {
        // Dates and times go through as the caller's strings; this class does no parsing or format
        // check on them.
        setParameter("beginDate", beginDate);
        return this;
    }

    @Override
    public ModifyScheduleRequest setClearActualParameters(Boolean clearActualParameters) {
        // Boolean flags reach setParameter as boxed objects, unlike the enum setters, which
        // convert to a String first.
        setParameter("clearActualParameters", clearActualParameters);
        return this;
    }

    @Override
    public ModifyScheduleRequest setCredentialName(String credentialName) {
        setParameter("credentialName", credentialName);
        return this;
    }

    @Override
    public ModifyScheduleRequest setDescription(String description) {
        setParameter("description", description);
        return this;
    }

    @Override
    public ModifyScheduleRequest setEndDate(String endDate) {
        setParameter("endDate", endDate);
        return this;
    }

    @Override
    public ModifyScheduleRequest setInterval(String interval) {
        setParameter("interval", interval);
        return this;
    }

    @Override
    public ModifyScheduleRequest setIntervalUnits(IntervalUnits intervalUnits) {
        // The value sent is the constant's declared name from Enum.name(), which ignores any
        // toString override. A null argument throws NullPointerException here, before setParameter
        // runs.
        setParameter("intervalUnits", intervalUnits.name());
        return this;
    }

    @Override
    public ModifyScheduleRequest setMisfirePolicy(MisfirePolicy misfirePolicy) {
        // This uses the same conversion as setIntervalUnits: the MisfirePolicy constant's declared
        // name is sent, and null fails at name().
        setParameter("misfirePolicy", misfirePolicy.name());
        return this;
    }

    @Override
    public ModifyScheduleRequest setMonthDays(String monthDays) {
        setParameter("monthDays", monthDays);
        return this;
    }

    @Override
    public ModifyScheduleRequest setNewName(String newName) {
        setParameter("newName", newName);
        return this;
    }

    @Override
    public ModifyScheduleRequest setProcedureName(String procedureName) {
        setParameter("procedureName", procedureName);
        return this;
    }

    @Override
    public ModifyScheduleRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public ModifyScheduleRequest setScheduleDisabled(Boolean scheduleDisabled) {
        setParameter("scheduleDisabled", scheduleDisabled);
        return this;
    }

    @Override
    public ModifyScheduleRequest setScheduleName(String scheduleName) {
        setParameter("scheduleName", scheduleName);
        return this;
    }

    @Override
    public ModifyScheduleRequest setStartTime(String startTime) {
        setParameter("startTime", startTime);
        return this;
    }

    @Override
    public ModifyScheduleRequest setStopTime(String stopTime) {
        setParameter("stopTime", stopTime);
        return this;
    }

    @Override
    public ModifyScheduleRequest setTimeZone(String timeZone) {
        setParameter("timeZone", timeZone);
        return this;
    }

    @Override
    public ModifyScheduleRequest setWeekDays(String weekDays) {
        setParameter("weekDays", weekDays);
        return this;
    }
}
