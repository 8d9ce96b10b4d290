/*
 * Serves a read-only lookup of the jobs whose live schedule is a given project schedule, returning
 * them oldest first. perform runs the superclass step and loads the schedule. It then builds a job
 * query filtered on that schedule and sorted by createTime, and copies every row the
 * read-privileged query yields into a list that becomes the success outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.Schedule;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.query.Operator;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SortOrder;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@RestMapping(value = "/project/{projectName}/schedules/{scheduleName}/jobs", resource = "job")
@Api(description = "Retrieves jobs created from a schedule.",
     mode = CrudMode.READ)
public class GetJobsForScheduleOperation extends AbstractScheduleOperation<ScheduleArguments, Collection<Job>> {

    @Lazywired
    private QueryHelper m_queryHelper;

    public GetJobsForScheduleOperation() {
        super(ScheduleArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<ScheduleArguments, Collection<Job>> context) throws
            InterruptedException {
        super.perform(context);
        // The schedule entity is loaded before the query is built because the filter below
        // compares jobs against this object, not against its name.
        final Schedule schedule = m_entityLocator.loadRequired(context);

        final QueryBuilder<Job>
                qb = m_queryHelper.createQueryBuilder(context, Type.job, InfosetViews.Details.class);
        // Ascending createTime puts the earliest-created job first in the result.
        qb.add(ArgumentName.liveSchedule, Operator.equals, schedule).order("createTime", SortOrder.ascending);

        Collection<Job> result = new ArrayList<>();
        // try-with-resources closes the iterator even if the loop throws, and copying into a list
        // keeps the outcome usable after the iterator is closed.
        try (
                ResultsIterator<Job> jobs = m_queryHelper.runCollectionQuery(context, qb, Privilege.read);
        ) {
            for (Job job : jobs) {
                result.add(job);
            }
        }
        // Job.Jobs is passed as the view class that accompanies the collection in the outcome.
        context.setOutcome(new SuccessWithResult(result, Job.Jobs.class));

    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }


}
