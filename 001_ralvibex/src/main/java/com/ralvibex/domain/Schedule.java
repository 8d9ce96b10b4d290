/*
 * Declares what a schedule offers: its project and what it runs. That is named as a procedure, as
 * a process with application, snapshot, environment, template and tier maps, or as a workflow with
 * a starting state. It also covers when the schedule runs, its priority and whether it is
 * disabled. Times, dates, day lists and the interval are plain strings here, and nothing in this
 * type parses them.
 */
package com.ralvibex.domain;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a procedure, an application process or a workflow at set times, with the parameters it
 * passes.
 */
public interface Schedule extends ActualParameterContainer, Impersonatable, ProjectRelative, Credentiable {
    @Nullable
    String getProcedureName();

    void setProcedureName(@Nullable String procedureName);

    @NotNull
    Project getProject();

    @NotNull
    JobPriority getJobPriority();

    /**
     * The priority must not be null; ScheduleImpl starts at normal when none is set.
     */
    void setJobPriority(@NotNull JobPriority jobPriority);

    /**
     * This records the last time the schedule ran. It takes no null, so it cannot clear that time.
     */
    void setLastRunTime(@NotNull Date lastRunTime);

    void setDescription(@Nullable String description);

    @Nullable
    String getProcessName();

    void setProcessName(@Nullable String processName);

    @Nullable
    String getApplicationName();

    void setSnapshotName(@Nullable String snapshotName);

    @Nullable
    String getEnvironmentName();

    void setEnvironmentName(@Nullable String environmentName);

    void setEnvironmentTemplateName(@Nullable String environmentTemplateName);

    @Nullable
    String getTierMapName();

    void setTierMapName(@Nullable String tierMapName);

    @Nullable
    String getEnvironmentTemplateTierMapName();

    void setEnvironmentTemplateTierMapName(@Nullable String environmentTemplateTierMapName);

    @Nullable
    String getWorkflowName();

    void setWorkflowName(@Nullable String workflowName);

    void setStartingStateName(@Nullable String startingStateName);

    boolean isDisabled();

    /**
     * It takes a Boolean so callers can pass an absent value; ScheduleImpl treats null as false,
     * so setDisabled(null) enables the schedule.
     */
    void setDisabled(@Nullable Boolean disabled);

    @Nullable
    String getInterval();

    void setInterval(@Nullable String interval);

    @Nullable
    IntervalUnits getIntervalUnits();

    void setIntervalUnits(@Nullable IntervalUnits intervalUnits);

    @Nullable
    String getStartTime();

    void setStartTime(@Nullable String startTime);

    @Nullable
    String getStopTime();

    void setStopTime(@Nullable String stopTime);

    @Nullable
    String getBeginDate();

    void setBeginDate(@Nullable String beginDate);

    @Nullable
    String getEndDate();

    void setEndDate(@Nullable String endDate);

    @Nullable
    MisfirePolicy getMisfirePolicy();

    void setMisfirePolicy(@Nullable MisfirePolicy misfirePolicy);

    @Nullable
    String getWeekDays();

    void setWeekDays(@Nullable String weekDays);

    @Nullable
    String getMonthDays();

    void setMonthDays(@Nullable String monthDays);

    /**
     * The time zone the schedule's times are in, or null for the server's.
     */
    @Nullable
    String getTimeZone();

    void setTimeZone(@Nullable String timeZone);

    /**
     * The number of resources for each tier of the environment template the process runs on, by
     * tier name.
     */
    @Nullable
    PropertySheet getTierResourceCounts();

    /**
     * This replaces the whole sheet, and in ScheduleImpl the old sheet is removed as an orphan
     * when the schedule is saved.
     */
    void setTierResourceCounts(@Nullable PropertySheet tierResourceCounts);
}
