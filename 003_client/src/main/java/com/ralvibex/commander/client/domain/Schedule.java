/*
 * Read-only schedule that runs a named procedure in a project. Its active window comes from begin
 * and end dates and start and stop times. It also holds a repeat interval with its units, allowed
 * week and month days, a time zone, a misfire policy and a priority. Actual parameters come as a
 * PropertySheet.
 */
package com.ralvibex.commander.client.domain;

import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface Schedule
        extends Audited, Entity, Named {
    public PropertySheet getActualParameters();

    public Set<String> getAttachedCredentials();

    public @NonNls @Nullable String getBeginDate();

    public @NonNls @Nullable String getDescription();

    public @NonNls @Nullable String getEndDate();

    public @NonNls @Nullable String getImpersonationCredentialPath();

    /**
     * The interval is a string paired with getIntervalUnits(); dates, times and day lists are also
     * plain strings, so parsing is left to callers.
     */
    public @NonNls @Nullable String getInterval();

    public IntervalUnits getIntervalUnits();

    public @NonNls @Nullable String getLastRunTime();

    /**
     * MisfirePolicy is either ignore or runOnce.
     */
    public MisfirePolicy getMisfirePolicy();

    public @NonNls @Nullable String getMonthDays();

    public JobPriority getPriority();

    public @NonNls @Nullable String getProcedureName();

    public @NonNls @Nullable String getProjectName();

    public Long getPropertySheetId();

    public @NonNls @Nullable String getStartTime();

    public @NonNls @Nullable String getStopTime();

    public @NonNls @Nullable String getTimeZone();

    public @NonNls @Nullable String getWeekDays();

    public @Nullable Boolean isScheduleDisabled();

}
