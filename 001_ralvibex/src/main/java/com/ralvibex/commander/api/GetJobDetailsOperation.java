/*
 * Answers a read-only request for one job with its whole step tree. perform runs the superclass
 * checks, loads the job and fetches all of its steps in one ordered query. It then links each step
 * to its children in memory and, if asked, fills in progress percentages from the leaves up. The
 * job factory builds the returned job, paired with a view picked from the structureOnly and
 * progressPercentage arguments. validateArguments switches on a fetch profile before the
 * superclass validates.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.JobFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.JobStepImpl;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve details for a job.", mode = CrudMode.READ)
@Permission(type = Job.class, privilege = Privilege.read)
@RestMapping(resource = "job", value = "/jobs/{jobId}")
public class GetJobDetailsOperation extends AbstractJobOperation<JobStructureArguments, Job> {

    @NonNls
    private static final String[] FETCH_PROFILES = {"job_project"};

    @Lazywired
    private Dao m_dao;
    @Lazywired
    private JobFactory m_jobFactory;

    public GetJobDetailsOperation() {
        super(JobStructureArguments.class);
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<JobStructureArguments, Job> context) throws InterruptedException {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "context", "com/ralvibex/commander/api/GetJobDetailsOperation", "perform"));
        }
        super.perform(context);
        Job job = m_entityLocator.loadRequired(context);
        JobStructureArguments args = context.getArguments();
        boolean structureOnly = ConvertUtil.unbox(args.isStructureOnly());
        boolean returnPercentage = ConvertUtil.unbox(args.getProgressPercentage());
        // Loads every step of the job in one query, joining the procedure step, procedure and
        // property sheet so they come back with each row; ordering by stepIndex keeps each sibling
        // list below in step order.
        Criteria criteria = m_dao.criteria(JobStepImpl.class)
                .setFetchMode("procedureStep", FetchMode.JOIN)
                .setFetchMode("procedure", FetchMode.JOIN)
                .setFetchMode("propertySheet", FetchMode.JOIN)
                .add(Restrictions.eq("job", job))
                .addOrder(Order.asc("stepIndex"))
                .setComment("getJobDetails");
        List<JobStep> steps = criteria.list();
        // Group the steps by parent id to rebuild the step tree in memory.
        Map<UUID, List<JobStep>> siblings = new HashMap<UUID, List<JobStep>>();
        JobStep rootStep = null;
        for (JobStep jobStep : steps) {
            UUID parentId = jobStep.getParentId();
            // If several steps have no parent, the last in stepIndex order wins; if none does,
            // rootStep stays null and no percentages are set.
            if (parentId == null) {
                rootStep = jobStep;
            }
            // HashMap accepts the null key, so root steps are grouped under null like any other
            // list; a list is created only when a step is added to it, so none is empty.
            if (!siblings.containsKey(parentId)) {
                siblings.put(parentId, new ArrayList<JobStep>());
            }
            siblings.get(parentId).add(jobStep);
        }
        for (JobStep jobStep : steps) {
            // Leaves get null here because no list exists under their id;
            // computeStepProgressPercentages relies on that null to tell a leaf from a parent.
            jobStep.setSteps(siblings.get(jobStep.getId()));
        }
        if (returnPercentage) {
            computeStepProgressPercentages(rootStep);
        }
        Class<? extends InfosetViews.Details> view;
        Job newJob;
        // With structureOnly the StructureOnly view is used whether or not percentages were
        // requested; otherwise the job is built with workspaces and the percentage view is used
        // only when asked for.
        if (structureOnly) {
            view = InfosetViews.StructureOnly.class;
            newJob = m_jobFactory.createStructureOnlyJob(job);
        } else {
            newJob = m_jobFactory.createJobWithWorkspaces(job);
            if (returnPercentage) {
                view = Job.ComputedPercentageView.class;
            } else {
                view = Job.DetailsView.class;
            }
        }
        context.setOutcome(new SuccessWithResult<Job>(newJob, view));
    }

    public void validateArguments(@NotNull OperationContext<JobStructureArguments, Job> context) throws InterruptedException {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "context", "com/ralvibex/commander/api/GetJobDetailsOperation", "validateArguments"));
        }
        // Enables the fetch profiles before super.validateArguments, so they are already in effect
        // for any loading the superclass does.
        m_dao.enableFetchProfiles(FETCH_PROFILES);
        super.validateArguments(context);
    }

    // Leaf steps count 0 (not started), 50 (running) or 100 (completed); a parent step gets the average of its children.
    int computeStepProgressPercentages(JobStep step) {
        if (step == null) {
            return 0;
        }
        int progressPercentage = 0;
        if (step.getSteps() == null) {
            // A null status counts as not started; a leaf matching none of these branches has
            // nothing set and adds 0 to its parent's sum.
            if (step.getStatus() == null || step.getStatus() == JobStatus.pending || step.getStatus() == JobStatus.runnable || step.getStatus() == JobStatus.scheduled) {
                progressPercentage = 0;
                step.setProgressPercentage(progressPercentage);
            } else if (step.getStatus() == JobStatus.running) {
                progressPercentage = 50;
                step.setProgressPercentage(progressPercentage);
            } else if (step.getStatus() == JobStatus.completed) {
                progressPercentage = 100;
                step.setProgressPercentage(progressPercentage);
            }
        } else {
            for (JobStep jobStep : step.getSteps()) {
                progressPercentage += computeStepProgressPercentages(jobStep);
            }
            // Integer division truncates: children at 100, 50 and 0 sum to 150 and give 50, while
            // 100, 0 and 0 give 33. size() is not 0 here because the lists built in perform are
            // never empty.
            progressPercentage = progressPercentage / step.getSteps().size();
            step.setProgressPercentage(progressPercentage);
        }
        return progressPercentage;
    }
}
