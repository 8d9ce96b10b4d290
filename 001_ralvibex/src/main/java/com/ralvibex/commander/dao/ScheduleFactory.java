package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ProjectImpl;
import com.ralvibex.domain.Schedule;
import com.ralvibex.domain.ScheduleImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, renames and deletes schedules: each runs a procedure, an application process or a
 * workflow of its project.
 */
public class ScheduleFactory {
    @Lazywired
    private Dao m_dao;

    /**
     * A new schedule in the project that runs the procedure, stored with the project.
     */
    @NotNull
    public Schedule createOnProcedure(@NotNull Project project, @NotNull String name, @NotNull String procedureName) {
        ScheduleImpl schedule = create(project, name);
        schedule.setProcedureName(procedureName);
        return schedule;
    }

    /**
     * A new schedule in the project that runs the application's process, on the environment, tier
     * map or environment template the names give.
     */
    @NotNull
    public Schedule createOnProcess(@NotNull Project project, @NotNull String name, @NotNull String processName,
                                    @Nullable String applicationName, @Nullable String snapshotName,
                                    @Nullable String tierMapName, @Nullable String environmentName,
                                    @Nullable String environmentTemplateName,
                                    @Nullable String environmentTemplateTierMapName) {
        ScheduleImpl schedule = create(project, name);
        schedule.setProcessName(processName);
        schedule.setApplicationName(applicationName);
        schedule.setSnapshotName(snapshotName);
        schedule.setTierMapName(tierMapName);
        schedule.setEnvironmentName(environmentName);
        schedule.setEnvironmentTemplateName(environmentTemplateName);
        schedule.setEnvironmentTemplateTierMapName(environmentTemplateTierMapName);
        return schedule;
    }

    /**
     * A new schedule in the project that starts the workflow.
     */
    @NotNull
    public Schedule createOnWorkflow(@NotNull Project project, @NotNull String name, @Nullable String workflowName) {
        ScheduleImpl schedule = create(project, name);
        schedule.setWorkflowName(workflowName);
        return schedule;
    }

    @NotNull
    private ScheduleImpl create(@NotNull Project project, @NotNull String name) {
        ScheduleImpl schedule = new ScheduleImpl(project, name);
        ((ProjectImpl) project).getSchedules().add(schedule);
        return m_dao.store(schedule);
    }

    /**
     * @throws EcException DuplicateScheduleName when the project has a schedule of the new name
     */
    public void rename(@NotNull Context<?> context, @NotNull Schedule schedule, @NotNull String newName) {
        if (!newName.equals(schedule.getName()) && schedule.getProject().getSchedule(newName) != null) {
            throw EcException.code(ScheduleImpl.TYPE.getDuplicateCode())
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Schedule '%s' already exists in project '%s'", newName, schedule.getProject().getName())
                    .build();
        }
        ((ScheduleImpl) schedule).setName(newName);
    }

    /**
     * Deletes the schedule; the jobs it launched stay, no longer tied to it. The jobs' versions
     * change, so that a job being run from a copy read before retries.
     */
    public void delete(@NotNull Schedule schedule) {
        m_dao.createQuery("update versioned Job set liveSchedule = null where liveSchedule = :schedule")
                .setParameter("schedule", schedule).executeUpdate();
        ((ProjectImpl) schedule.getProject()).getSchedules().remove(schedule);
    }
}
