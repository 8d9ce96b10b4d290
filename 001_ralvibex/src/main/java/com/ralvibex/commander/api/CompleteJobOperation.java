/*
 * Completes a job through a PUT on its job id. After the inherited perform runs, the job named by
 * the arguments is loaded and rejected with InvalidJobStatus if it has already completed, unless
 * force is set. For an external job completed from an interactive session, an info log entry
 * naming the user is added. The job's root step is then passed to the inherited
 * processCompleteStep, and the context gets a success outcome with no result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.SessionType;
import com.ralvibex.domain.Severity;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Operation to complete an externally managed job
 */
@Api(description = "Completes an externally managed job.",
        mode = CrudMode.UPDATE)
@RestMapping(
        value = "/jobs/{jobId}",
        method = HttpMethod.PUT,
        parameters = {
                "request=completeJob"
        },
        resource = "job"
)
public class CompleteJobOperation extends AbstractCompleteJobStepOperation<CompleteJobArguments, Void>
{
    // Hands the argument interface to the base class so the context's arguments can be cast to
    // CompleteJobArguments in perform.
    public CompleteJobOperation()
    {
        super(CompleteJobArguments.class);
    }

    public void perform(@NotNull OperationContext context)
            throws InterruptedException
    {
        // The inherited perform runs before the job is loaded, so whatever it does happens first.
        super.perform(context);

        CompleteJobArguments args = (CompleteJobArguments) context.getArguments();

        // Fetch the job
        Job job = m_entityLocator.loadRequired(context, Type.job);
        // With force set, an already completed job is processed again instead of failing.
        boolean force = ConvertUtil.unbox(args.getForce());
        if (job.inCompletedState() && !force) {
            throw EcException
                .code(ErrorCodes.InvalidJobStatus)
                .message("The job has already completed")
                .build();
        }

        // Other session types and non-external jobs leave no log entry. The job is passed both as
        // the owner and as the subject of the entry.
        if (job.isExternal() && context.getSession().getType() == SessionType.interactive) {
            m_logEntryFactory.addLogEntry(
                job,
                job,
                String.format("User '%s' has completed the job", context.getUserName()),
                Severity.INFO,
                context.getUserName(),
                true
            );
        }

        // Get the job's root jobStep
        processCompleteStep(context, job.getRootStep());

        context.setOutcome(new SuccessWithoutResult());
    }



    @Override
    public void validateArguments(@NotNull OperationContext context)
            throws InterruptedException
    {
        super.validateArguments(context);
        // Adds the job lookup checks to the inherited argument checks.
        m_entityLocator.validateArguments(context, Collections.singleton(Type.job));
    }

    @Override
    public @NotNull PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<CompleteJobArguments, Void> context)
            throws InterruptedException
    {
        // Modify privilege is requested on whatever job the locator finds here.
        Job job = m_entityLocator.loadOptional(context);
        return PrivilegeRequest.singleton(job, Privilege.modify);
    }
}
