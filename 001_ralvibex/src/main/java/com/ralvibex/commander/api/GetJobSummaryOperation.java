/*
 * Loads one job through the entity locator and fetches all of its steps in id order with a single
 * criteria query. It then links the steps into a tree in memory by grouping them under their
 * parent id and giving each step the group keyed by its own id. The job is returned in the details
 * view together with a listener built from the split job and job step property lists in the
 * request.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.JobStepImpl;
import com.ralvibex.infoset.InfosetListener;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
    description = "Return a job and its job steps along with only the specific job and job step properties."
)
@Permission(privilege = Privilege.read, type = Job.class)
@RestMapping(
    parameters = "request=getJobSummary",
    resource = "job",
    value = "/jobs/jobId")
public class GetJobSummaryOperation extends AbstractJobOperation<JobSummaryArguments, Job> {

    //~ Instance fields --------------------------------------------------------

    @Lazywired private Dao m_dao;

    //~ Constructors -----------------------------------------------------------

    public GetJobSummaryOperation() {
        super(JobSummaryArguments.class);
        setMode(CrudMode.READ);
    }

    //~ Methods ----------------------------------------------------------------

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<JobSummaryArguments, Job> context)
        throws InterruptedException {

        super.perform(context);

        // The job must exist, so loading does not return null here.
        Job job = m_entityLocator.loadRequired(context);

        // Fetching every step at once and ordering by id keeps each child list in id order after
        // grouping.
        List<JobStep> steps =
            m_dao
                .criteria(JobStepImpl.class)
                .add(Restrictions.eq("job", job))
                .addOrder(Order.asc("id"))
                .setComment("getJobSummary")
                .list();

        // Maps a parent id to its child steps in encounter order; top-level steps are grouped
        // under whatever parent id they report, which HashMap allows to be null.
        Map<UUID, List<JobStep>> siblings = new HashMap<UUID, List<JobStep>>();

        for(JobStep jobStep : steps) {
            UUID parentId = jobStep.getParentId();

            if(!siblings.containsKey(parentId)) {
                siblings.put(parentId, new ArrayList<JobStep>());
            }

            siblings.get(parentId).add(jobStep);
        }

        // Steps with no children get null from the map, not an empty list.
        for(JobStep jobStep : steps) {
            jobStep.setSteps(siblings.get(jobStep.getId()));
        }

        JobSummaryArguments args = context.getArguments();

        // The listener receives the two requested property name lists, one for the job and one for
        // its steps.
        InfosetListener listener =
            new JobSummaryListener(
                StringUtil.split(args.getJobProperties()),
                StringUtil.split(args.getJobStepProperties()));

        context.setOutcome(new SuccessWithResult(job, Job.DetailsView.class, listener));
    }
}
