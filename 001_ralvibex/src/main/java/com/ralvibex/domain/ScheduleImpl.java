/*
 * Persists a project's schedule as a row of ec_schedule, where a project can hold only one
 * schedule of a given name. Most fields are plain values with matching accessors. The infoset
 * getters expose them, a few under other names, and add the project's name. The schedule owns its
 * two property sheets, the actual parameters and the tier resource counts, so they are saved and
 * deleted with it. Attached credentials are shared and only linked through ec_schedule_credential.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.UniqueConstraint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A schedule of a project: what it runs (a procedure, an application process or a workflow, by
 * name), when (days, times of day, interval, dates, time zone) and with which parameters.
 */
@javax.persistence.Entity(name = "Schedule")
@Table(name = "ec_schedule", uniqueConstraints = @UniqueConstraint(columnNames = {"project_id", "name"}))
public class ScheduleImpl extends AbstractImpersonatable implements Schedule {
    public static final EntityType TYPE = Type.schedule;

    // The name is required and, together with project_id, unique; a second schedule with the same
    // name in the same project fails when it is saved.
    @Column(nullable = false)
    private String name;
    // The field is typed as the implementation class for the mapping, and the constructor casts
    // the given Project to it.
    @ManyToOne(optional = false)
    private ProjectImpl project;
    // Stored as a large object, so the description is not held to a fixed column length.
    @Lob
    private String description;
    private String procedureName;
    private String processName;
    private String applicationName;
    private String snapshotName;
    private String tierMapName;
    private String environmentName;
    private String environmentTemplateName;
    private String environmentTemplateTierMapName;
    private String workflowName;
    private String startingStateName;
    // Stored by constant name in a 16-character column, so renaming a JobPriority constant leaves
    // old rows that no longer map to it; a new schedule starts at normal priority.
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private JobPriority priority = JobPriority.normal;
    private boolean disabled;
    // Mapped to the column schedule_interval, not to a column named after the field, so queries
    // and migrations must use that name.
    @Column(name = "schedule_interval")
    private String interval;
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private IntervalUnits intervalUnits;
    // Start and stop times and begin and end dates are kept as the text given; nothing here checks
    // their format or their order.
    private String startTime;
    private String stopTime;
    private String beginDate;
    private String endDate;
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private MisfirePolicy misfirePolicy;
    // Week and month day lists are kept as text, in whatever form the caller writes them.
    private String weekDays;
    private String monthDays;
    private String timeZone;
    // Stored with both date and time, and null until the first setLastRunTime.
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastRunTime;
    // Cascade and orphan removal make the schedule own this sheet. It is saved and deleted with
    // the schedule, and a sheet replaced through setActualParameters is deleted on the next flush.
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = PropertySheetImpl.class)
    private PropertySheet actualParameters;
    // Owned the same way as the actual parameters, so replacing it through setTierResourceCounts
    // deletes the previous sheet.
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = PropertySheetImpl.class)
    private PropertySheet tierResourceCounts;
    // Credentials are linked, not owned: removing one from this list deletes only its row in
    // ec_schedule_credential, not the credential.
    @ManyToMany(targetEntity = CredentialImpl.class)
    @JoinTable(name = "ec_schedule_credential")
    private List<PersistentCredential> attachedCredentials = new ArrayList<>();

    protected ScheduleImpl() {
    }

    // The project must be a ProjectImpl because it is cast; any other implementation of Project
    // throws ClassCastException here.
    public ScheduleImpl(@NotNull Project project, @NotNull String name) {
        this.project = (ProjectImpl) project;
        this.name = name;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    // A rename is still bound by the per-project uniqueness rule, and a clash with another
    // schedule's name shows up only when the change is flushed.
    public void setName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    @Override
    public Project getProject() {
        return project;
    }

    // Returns the same project as getProject; with no setter for the project, the owning project
    // is always the one the schedule was made in.
    @NotNull
    @Override
    public Project getOwningProject() {
        return project;
    }

    // Adds the project's name to the infoset; the project itself is not exposed.
    @Infoset
    @NotNull
    public String getProjectName() {
        return project.getName();
    }

    @Infoset
    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Infoset
    @Nullable
    @Override
    public String getProcedureName() {
        return procedureName;
    }

    @Override
    public void setProcedureName(@Nullable String procedureName) {
        this.procedureName = procedureName;
    }

    @Infoset
    @Nullable
    @Override
    public String getProcessName() {
        return processName;
    }

    @Override
    public void setProcessName(@Nullable String processName) {
        this.processName = processName;
    }

    @Infoset
    @Nullable
    @Override
    public String getApplicationName() {
        return applicationName;
    }

    // This setter is not in the Schedule interface, so only callers holding a ScheduleImpl can set
    // the application name.
    public void setApplicationName(@Nullable String applicationName) {
        this.applicationName = applicationName;
    }

    @Infoset
    @Nullable
    public String getSnapshotName() {
        return snapshotName;
    }

    @Override
    public void setSnapshotName(@Nullable String snapshotName) {
        this.snapshotName = snapshotName;
    }

    @Infoset
    @Nullable
    @Override
    public String getTierMapName() {
        return tierMapName;
    }

    @Override
    public void setTierMapName(@Nullable String tierMapName) {
        this.tierMapName = tierMapName;
    }

    @Infoset
    @Nullable
    @Override
    public String getEnvironmentName() {
        return environmentName;
    }

    @Override
    public void setEnvironmentName(@Nullable String environmentName) {
        this.environmentName = environmentName;
    }

    @Infoset
    @Nullable
    public String getEnvironmentTemplateName() {
        return environmentTemplateName;
    }

    @Override
    public void setEnvironmentTemplateName(@Nullable String environmentTemplateName) {
        this.environmentTemplateName = environmentTemplateName;
    }

    @Infoset
    @Nullable
    @Override
    public String getEnvironmentTemplateTierMapName() {
        return environmentTemplateTierMapName;
    }

    @Override
    public void setEnvironmentTemplateTierMapName(@Nullable String environmentTemplateTierMapName) {
        this.environmentTemplateTierMapName = environmentTemplateTierMapName;
    }

    @Infoset
    @Nullable
    @Override
    public String getWorkflowName() {
        return workflowName;
    }

    @Override
    public void setWorkflowName(@Nullable String workflowName) {
        this.workflowName = workflowName;
    }

    @Infoset
    @Nullable
    public String getStartingStateName() {
        return startingStateName;
    }

    @Override
    public void setStartingStateName(@Nullable String startingStateName) {
        this.startingStateName = startingStateName;
    }

    // Exposed to the infoset as priority rather than jobPriority.
    @Infoset(name = "priority")
    @NotNull
    @Override
    public JobPriority getJobPriority() {
        return priority;
    }

    @Override
    public void setJobPriority(@NotNull JobPriority jobPriority) {
        priority = jobPriority;
    }

    // Exposed to the infoset as scheduleDisabled.
    @Infoset(name = "scheduleDisabled")
    @Override
    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public void setDisabled(@Nullable Boolean disabled) {
        // Boolean.TRUE.equals maps both null and false to false, so only an explicit true disables
        // the schedule.
        this.disabled = Boolean.TRUE.equals(disabled);
    }

    @Infoset
    @Nullable
    @Override
    public String getInterval() {
        return interval;
    }

    @Override
    public void setInterval(@Nullable String interval) {
        this.interval = interval;
    }

    @Infoset
    @Nullable
    @Override
    public IntervalUnits getIntervalUnits() {
        return intervalUnits;
    }

    @Override
    public void setIntervalUnits(@Nullable IntervalUnits intervalUnits) {
        this.intervalUnits = intervalUnits;
    }

    @Infoset
    @Nullable
    @Override
    public String getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(@Nullable String startTime) {
        this.startTime = startTime;
    }

    @Infoset
    @Nullable
    @Override
    public String getStopTime() {
        return stopTime;
    }

    @Override
    public void setStopTime(@Nullable String stopTime) {
        this.stopTime = stopTime;
    }

    @Infoset
    @Nullable
    @Override
    public String getBeginDate() {
        return beginDate;
    }

    @Override
    public void setBeginDate(@Nullable String beginDate) {
        this.beginDate = beginDate;
    }

    @Infoset
    @Nullable
    @Override
    public String getEndDate() {
        return endDate;
    }

    @Override
    public void setEndDate(@Nullable String endDate) {
        this.endDate = endDate;
    }

    @Infoset
    @Nullable
    @Override
    public MisfirePolicy getMisfirePolicy() {
        return misfirePolicy;
    }

    @Override
    public void setMisfirePolicy(@Nullable MisfirePolicy misfirePolicy) {
        this.misfirePolicy = misfirePolicy;
    }

    @Infoset
    @Nullable
    @Override
    public String getWeekDays() {
        return weekDays;
    }

    @Override
    public void setWeekDays(@Nullable String weekDays) {
        this.weekDays = weekDays;
    }

    @Infoset
    @Nullable
    @Override
    public String getMonthDays() {
        return monthDays;
    }

    @Override
    public void setMonthDays(@Nullable String monthDays) {
        this.monthDays = monthDays;
    }

    @Infoset
    @Nullable
    @Override
    public String getTimeZone() {
        return timeZone;
    }

    @Override
    public void setTimeZone(@Nullable String timeZone) {
        this.timeZone = timeZone;
    }

    @Infoset
    @Nullable
    public Date getLastRunTime() {
        return lastRunTime;
    }

    // This overwrites the previous time, and nothing here resets it to null.
    @Override
    public void setLastRunTime(@NotNull Date lastRunTime) {
        this.lastRunTime = lastRunTime;
    }

    @Nullable
    @Override
    public PropertySheet getActualParameters() {
        return actualParameters;
    }

    @Override
    public void setActualParameters(@Nullable PropertySheet actualParameters) {
        this.actualParameters = actualParameters;
    }

    @Nullable
    @Override
    public PropertySheet getTierResourceCounts() {
        return tierResourceCounts;
    }

    @Override
    public void setTierResourceCounts(@Nullable PropertySheet tierResourceCounts) {
        this.tierResourceCounts = tierResourceCounts;
    }

    @NotNull
    @Override
    public List<PersistentCredential> getAttachedCredentials() {
        // This is the live list, so callers add or remove credentials by changing it directly.
        return attachedCredentials;
    }
}
