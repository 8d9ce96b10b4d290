/*
 * Answers a read-only request for a job's status: perform runs the superclass checks, loads the
 * job named in the request and returns a GetJobStatusResult built from it.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.GetJobStatusResult;
import com.ralvibex.domain.Job;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Returns the status of a job.", mode = CrudMode.READ)
@Permission(type = Job.class, privilege = Privilege.read)
@RestMapping(resource = "job", value = "/jobs/{jobId}", parameters = "request=getJobStatus")
public class GetJobStatusOperation extends AbstractJobOperation<JobArguments, GetJobStatusResult> {

    public GetJobStatusOperation() {
        super(JobArguments.class);
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<JobArguments, GetJobStatusResult> context) throws InterruptedException {
        // Rejects a null context before any superclass checks or loading.
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "context", "com/ralvibex/commander/api/GetJobStatusOperation", "perform"));
        }
        super.perform(context);
        Job job = m_entityLocator.loadRequired(context);
        // The whole job goes into GetJobStatusResult, which decides what status data to expose; no
        // view class is given here.
        context.setOutcome(new SuccessWithResult<GetJobStatusResult>(new GetJobStatusResult(job)));
    }
}
