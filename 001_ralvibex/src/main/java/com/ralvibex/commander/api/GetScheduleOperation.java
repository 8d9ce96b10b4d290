/*
 * Fetches one schedule and returns it with the Details view. perform runs the base step, loads the
 * schedule with loadRequired from what the context already identifies, and sets it as the outcome.
 * getLabel only delegates to the base class.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Schedule;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve a schedule by name.", mode = CrudMode.READ)
@Permission(type = Schedule.class, privilege = Privilege.read)
@RestMapping({"/projects/{projectName}/schedules/{scheduleName}"})
public class GetScheduleOperation extends AbstractScheduleOperation<ScheduleArguments, Schedule> {

    public GetScheduleOperation() {
        // Hands ScheduleArguments to AbstractScheduleOperation and marks the operation read-only.
        super(ScheduleArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(
        @NotNull OperationContext<ScheduleArguments, Schedule> context
    )
            throws InterruptedException
    {
        super.perform(context);
        // No specifier is passed here; the schedule is located from the context alone.
        Schedule schedule = (Schedule) m_entityLocator.loadRequired(context);
        context.setOutcome(new SuccessWithResult<>(schedule, InfosetViews.Details.class));
    }

    // Adds nothing beyond the base label.
    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
