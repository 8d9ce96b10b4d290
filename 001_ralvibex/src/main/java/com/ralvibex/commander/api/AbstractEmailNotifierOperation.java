/*
 * Base for email notifier operations, bound to the emailNotifier entity type, that demands a scope
 * before the usual argument validation runs.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.notifier.EmailNotifierFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

abstract class AbstractEmailNotifierOperation<A extends EmailNotifierArguments, R> extends EntityCrudSupport<A, R>
{
    @Lazywired
    protected EmailNotifierFactory m_emailNotifierFactory;

    protected AbstractEmailNotifierOperation()
    {
    }

    protected AbstractEmailNotifierOperation(@NotNull Class<A> cls)
    {
        super(cls, Type.emailNotifier);
    }

    @Override
    public void validateArguments(@NotNull final OperationContext<A, R> context) throws InterruptedException
    {
        A args = context.getArguments();
        String projectName = args.getProjectName();
        String jobId = args.getJobId();
        UUID jobStepId = args.getJobStepId();
        // At least one of project name, job id or job step id is needed; the error points at
        // projectName. Example: projectName "" with jobId set passes this check.
        if (StringUtil.isEmpty(projectName) && StringUtil.isEmpty(jobId) && jobStepId == null) {
            throw EcException.code(ErrorCodes.MissingArgument).location(context.getArgumentSource(ArgumentName.projectName))
                             .message("The project must be specified unless jobId or jobStepId is being used.").build();
        }
        // The scope check runs before the superclass validation, so a request without scope fails
        // here first.
        super.validateArguments(context);
    }
}
