/*
 * Completes a single job step through a PUT on its step id. It mirrors the job-level operation.
 * After the inherited perform, the step is loaded and rejected with InvalidJobStatus if it has
 * already completed, unless force is set. An interactive completion of an external step is logged,
 * and the step itself, not a root step, goes to processCompleteStep before a success outcome with
 * no result is set.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.SessionType;
import com.ralvibex.domain.Severity;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Operation to complete an externally managed jobStep
 */
@Api(description = "Completes an externally managed jobStep.")
@RestMapping(
        value = "/jobSteps/{jobStepId}",
        method = HttpMethod.PUT,
        parameters = {
                "request=completeJobStep"
        },
        resource = "jobStep"
)
public class CompleteJobStepOperation extends AbstractCompleteJobStepOperation<CompleteJobStepArguments, Void>
{
    public CompleteJobStepOperation()
    {
        // Registers CompleteJobStepArguments as the argument type, which perform relies on when it
        // casts the context's arguments.
        super(CompleteJobStepArguments.class);
    }

    public void perform(@NotNull OperationContext context)
            throws InterruptedException
    {
        super.perform(context);

        CompleteJobStepArguments args = (CompleteJobStepArguments) context.getArguments();

        // Fetch the jobStep
        JobStep jobStep = m_entityLocator.loadRequired(context, Type.jobStep);
        // With force set, a completed step is completed again instead of raising InvalidJobStatus.
        boolean force = ConvertUtil.unbox(args.getForce());
        if (jobStep.inCompletedState() && !force) {
            throw EcException
                .code(ErrorCodes.InvalidJobStatus)
                .message("The job step has already completed")
                .build();
        }

        // The entry is filed under the step's owning job, with the step as its subject. Steps that
        // are not external, or that are completed outside an interactive session, leave no entry.
        if (jobStep.isExternal() && context.getSession().getType() == SessionType.interactive) {
            m_logEntryFactory.addLogEntry(
                jobStep.getJob(),
                jobStep,
                String.format("User '%s' has completed the jobStep", context.getUserName()),
                Severity.INFO,
                context.getUserName(),
                true
            );
        }

        // Complete the jobStep itself
        processCompleteStep(context, jobStep);

        context.setOutcome(new SuccessWithoutResult());
    }



    @Override
    public void validateArguments(@NotNull OperationContext context)
            throws InterruptedException
    {
        super.validateArguments(context);
        // Narrows the locator's argument checks to the jobStep type on top of the inherited
        // checks.
        m_entityLocator.validateArguments(context, Collections.singleton(Type.jobStep));
    }

    @Override
    public @NotNull PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<CompleteJobStepArguments, Void> context)
            throws InterruptedException
    {
        // Modify privilege is requested on the step the locator finds, the same entity perform
        // later completes.
        JobStep jobStep = m_entityLocator.loadOptional(context);
        return PrivilegeRequest.singleton(jobStep, Privilege.modify);
    }
}
