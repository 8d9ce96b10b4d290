package com.ralvibex.commander.quartz;

import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Told that a job a schedule launched has completed: a continuous schedule runs again, once the
 * job's transaction has committed.
 */
public class TriggerScheduleOperation extends ApiOperationSupport<TriggerScheduleArguments, Void> {
    @Lazywired
    private QuartzService m_quartzService;

    public TriggerScheduleOperation() {
        super(TriggerScheduleArguments.class);
    }

    @Override
    public void post(@NotNull OperationContext<TriggerScheduleArguments, Void> context) throws InterruptedException {
        super.post(context);
        m_quartzService.triggerSchedule(context.getArguments().getScheduleId());
    }
}
