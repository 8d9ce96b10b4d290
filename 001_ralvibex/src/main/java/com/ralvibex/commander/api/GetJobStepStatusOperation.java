/*
 * Answers a read-only request for one job step's status: perform runs the superclass checks, loads
 * the step named by the request as a jobStep entity, and returns a result holding only that step's
 * status.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.GetJobStepStatusResult;
import com.ralvibex.domain.JobStep;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Returns the status of a job step.", mode = CrudMode.READ)
@Permission(type = JobStep.class, privilege = Privilege.read)
@RestMapping(resource = "jobStep", value = "/jobSteps/{jobStepId}", parameters = "request=getJobStepStatus")
public class GetJobStepStatusOperation extends EntityCrudSupport<JobStepArguments, GetJobStepStatusResult> {

    public GetJobStepStatusOperation() {
        // The jobStep entity type given here matches the type passed to loadRequired in perform.
        super(JobStepArguments.class, new EntityType[]{Type.jobStep});
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<JobStepArguments, GetJobStepStatusResult> context) throws InterruptedException {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "context", "com/ralvibex/commander/api/GetJobStepStatusOperation", "perform"));
        }
        super.perform(context);
        JobStep jobStep = m_entityLocator.loadRequired(context, Type.jobStep);
        // Only the status value is copied into the result, unlike the job-level status operation,
        // which hands the whole job to its result type.
        context.setOutcome(new SuccessWithResult<GetJobStepStatusResult>(new GetJobStepStatusResult(jobStep.getStatus())));
    }
}
