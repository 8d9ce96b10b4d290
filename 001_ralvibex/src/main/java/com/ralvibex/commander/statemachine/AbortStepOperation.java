package com.ralvibex.commander.statemachine;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ErrorWriter;
import com.ralvibex.commander.dao.JobStepFactory;
import com.ralvibex.domain.JobOutcome;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.StepErrorCode;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.statemachine.SMEventBroadcaster;
import com.ralvibex.util.BeanSupplier;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Aborts a step that has not completed: it completes at once in error, as aborted, whether it
 * waits or runs; a command still running on its agent is no longer waited for, and its report is
 * not taken.
 */
public class AbortStepOperation extends StateMachineOperationSupport<AbortStepArguments, Void> {
    @Lazywired
    private ErrorWriter m_errorWriter;
    @Lazywired
    private JobStepFactory m_jobStepFactory;
    @Lazywired
    private BeanSupplier<SMEventBroadcaster> m_jobEventBroadcasterSupplier;

    public AbortStepOperation() {
        super(AbortStepArguments.class, Type.jobStep);
    }

    @Override
    public void perform(@NotNull OperationContext<AbortStepArguments, Void> context) throws InterruptedException {
        super.perform(context);
        JobStep step = m_entityLocator.loadRequired(context, Type.jobStep);
        if (step.inCompletedState()) {
            return;
        }
        String reason = context.getArguments().getReason();
        if (StringUtil.isEmpty(reason)) {
            step.setErrorCode(step.getErrorCode() == null ? StepErrorCode.ABORTED : step.getErrorCode());
        } else {
            m_errorWriter.writeStepError(step, StepErrorCode.ABORTED, context.getUserName(), null, reason);
        }
        SMEventBroadcaster broadcaster = m_jobEventBroadcasterSupplier.create();
        m_jobStepFactory.complete(context, step, JobOutcome.error, broadcaster);
        broadcaster.broadcast(context);
    }
}
