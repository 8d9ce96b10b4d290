/*
 * trigger and pause only submit work. The scan, abortLateSteps, runs on the state machine queue
 * inside one transaction. It loads running steps that have an empty subprocedure and a time limit.
 * Each late step is marked TIMEOUT and gets an abort-step operation submitted through a privileged
 * context. The earliest deadline still ahead is used to schedule the next scan. m_paused is
 * volatile so that a pause set on another thread is seen by queued scans.
 */
package com.ralvibex.commander.statemachine;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.domain.JobStepImpl;
import com.ralvibex.domain.StepErrorCode;
import com.ralvibex.domain.TimeLimitUnits;
import com.ralvibex.operation.ContextFactory;
import com.ralvibex.operation.MessageSubmitter;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.queue.ExecuteQueue;
import com.ralvibex.service.DeadlineTrigger;
import com.ralvibex.service.Pausable;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import java.util.concurrent.TimeUnit;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The step scheduler: it aborts, with the error TIMEOUT, the running command steps that have run
 * past their time limit, and wakes again at the next step's deadline. While paused it aborts none;
 * on resuming it looks again.
 */
public class StepScheduler implements DeadlineTrigger, Pausable {
    @Lazywired
    private ExecuteQueue m_stateMachineQueue;
    @Lazywired
    private PlatformTransactionManager m_transactionManager;
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private ContextFactory m_contextFactory;
    @Lazywired
    private MessageSubmitter m_messageSubmitter;
    @Lazywired
    private Operation<?, ?> m_abortStepOperation;
    private volatile boolean m_paused;

    @Override
    public void trigger() {
        m_stateMachineQueue.submit(this::abortLateSteps);
    }

    @Override
    public void pause(boolean paused) {
        m_paused = paused;
        // A paused scan returns without scheduling another. Resuming therefore triggers a fresh
        // scan, which catches deadlines that passed during the pause.
        if (!paused) {
            trigger();
        }
    }

    private void abortLateSteps() {
        if (m_paused) {
            return;
        }
        // The current time is read once, so the deadline comparisons and the next delay all use
        // the same instant.
        long now = System.currentTimeMillis();
        Long next = new TransactionTemplate(m_transactionManager).execute(status -> {
            Long earliest = null;
            for (Object found : m_dao.criteria(JobStepImpl.class).add(Restrictions.eq("status", JobStatus.running))
                    .add(Restrictions.eq("subprocedure", "")).add(Restrictions.isNotNull("timeLimit"))
                    .setComment("abortLateSteps").list()) {
                JobStepImpl step = (JobStepImpl) found;
                // The deadline is the start time plus the limit times one unit in milliseconds.
                // The limit is parsed as a double, so "1.5" minutes gives 90000 ms after the
                // start.
                long deadline = step.getStart().getTime() + (long) (Double.parseDouble(step.getTimeLimit())
                        * unit(step.getTimeLimitUnits()).toMillis(1));
                if (deadline > now) {
                    earliest = earliest == null ? deadline : Math.min(earliest, deadline);
                } else if (step.getErrorCode() != StepErrorCode.TIMEOUT) {
                    step.setErrorCode(StepErrorCode.TIMEOUT);
                    OperationContext<?, ?> abort = m_contextFactory.createPrivilegedContext(m_abortStepOperation, null, null)
                            .addArgument(ArgumentName.jobStepId, step.getId());
                    // The abort is submitted with a reference to the step's job.
                    abort.submitTo(m_messageSubmitter, abort, true, EntityReference.to(step.getJob()));
                }
            }
            return earliest;
        });
        if (next != null) {
            // Only deadlines after now are kept, so the delay is positive. When none lie ahead, no
            // scan is scheduled until something calls trigger again.
            m_stateMachineQueue.schedule(this::abortLateSteps, next - now, TimeUnit.MILLISECONDS);
        }
    }

    @NotNull
    private static TimeUnit unit(TimeLimitUnits units) {
        // Any other unit, including null, counts as minutes.
        return units == TimeLimitUnits.hours ? TimeUnit.HOURS : units == TimeLimitUnits.seconds ? TimeUnit.SECONDS
                : TimeUnit.MINUTES;
    }
}
