/*
 * Answers a read-only request for a job's general information. perform runs the superclass checks,
 * loads the job named by the request, has the job factory build a job with its workspaces, and
 * returns it under the Info view, which the operation's description says leaves out step
 * information.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.JobFactory;
import com.ralvibex.domain.Job;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve information about a job, minus step information.", mode = CrudMode.READ)
@Permission(type = Job.class, privilege = Privilege.read)
@RestMapping(resource = "job", value = "/jobs/{jobId}", parameters = "request=getJobInfo")
public class GetJobInfoOperation extends AbstractJobOperation<JobArguments, Job> {

    @Lazywired
    private JobFactory m_jobFactory;

    public GetJobInfoOperation() {
        super(JobArguments.class);
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<JobArguments, Job> context) throws InterruptedException {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "context", "com/ralvibex/commander/api/GetJobInfoOperation", "perform"));
        }
        super.perform(context);
        Job job = m_entityLocator.loadRequired(context);
        // Unlike the details operation, no steps are queried here; only the factory's result and
        // the Info view shape the response.
        context.setOutcome(new SuccessWithResult<Job>(m_jobFactory.createJobWithWorkspaces(job), InfosetViews.Info.class));
    }
}
