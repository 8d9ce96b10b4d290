/*
 * Deletes a schedule under a project and then removes its Quartz configuration, under a declared
 * write lock named quartz. perform loads the schedule optionally, stores it in the context under
 * ArgumentName.schedule and deletes it. post reads the stored schedule back and unconfigures
 * Quartz by its UUID, so nothing is unconfigured when no schedule was found. rollback drops the
 * stored schedule before delegating.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.quartz.QuartzService;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Schedule;
import com.ralvibex.lock.LockRequirement;
import com.ralvibex.lock.LockType;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Delete a schedule.
 * @ec.restPath /projects/{projectName}/schedules/{scheduleName}
 */
@Api(
    description = "Deletes a schedule.",
    mode = CrudMode.DELETE
)
@LockRequirement(name = "quartz", type = LockType.write)
@Permission(privilege = Privilege.modify, type = Project.class)
@RestMapping(value = "/projects/{projectName}/schedules/{scheduleName}", method = HttpMethod.DELETE)
public class DeleteScheduleOperation extends AbstractScheduleOperation<ScheduleArguments, Void> {

    @Lazywired
    private QuartzService m_quartzService;

    public DeleteScheduleOperation() {
        super(ScheduleArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<ScheduleArguments, Void> context) throws InterruptedException {
        super.perform(context);

        // loadOptional may return null, and then the delete succeeds without doing anything.
        Schedule schedule = m_entityLocator.loadOptional(context);
        if (schedule != null) {
            // Stored before the delete so that post can still read the UUID.
            context.setProperty(ArgumentName.schedule, schedule);
            m_scheduleFactory.delete(schedule);
        }

        context.setOutcome(new SuccessWithoutResult());
    }

    @Override
    public void post(@NotNull OperationContext<ScheduleArguments, Void> context) throws InterruptedException {
        super.post(context);

        // The value comes from perform; it is absent when no schedule was found or when rollback
        // has removed it.
        Schedule schedule = (Schedule) context.getProperty(ArgumentName.schedule);
        if (schedule != null) {
            m_quartzService.unconfigureQuartzFromSchedule(schedule.getUUID());
        }
    }

    @Override
    public void rollback(@NotNull OperationContext<ScheduleArguments, Void> context, boolean retry)
        throws InterruptedException {
        // The stored schedule is removed before the base rollback runs, so a retry starts from a
        // context without it.
        context.removeProperty(ArgumentName.schedule);

        super.rollback(context, retry);
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }

}
