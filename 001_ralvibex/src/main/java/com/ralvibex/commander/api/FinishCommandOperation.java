/*
 * Handles an agent's report that a step's command has ended. It loads the step and takes the job's
 * queue lock unless the context's lock box already holds it. It then reloads the step from the
 * database and acts only if the step is still running and not external. In that case it stores the
 * exit code and completes the step through the job step factory, then broadcasts the events
 * gathered by a broadcaster created for this report.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.JobStepFactory;
import com.ralvibex.core.EntityLockManager;
import com.ralvibex.core.LockBox;
import com.ralvibex.core.QueueLock;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.JobOutcome;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.domain.JobStep;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.security.Permission;
import com.ralvibex.statemachine.SMEventBroadcaster;
import com.ralvibex.util.BeanSupplier;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;

import org.jetbrains.annotations.NotNull;

/**
 * The agent's report that a step's command has ended: the running step completes, in success for
 * exit code 0 and else in error, and its job goes on. A report for a step that no longer runs, such
 * as one aborted meanwhile, changes nothing.
 */
@Api(description = "Reports the exit code of a step's command; the agent running it calls it.", hidden = Hidden.internal)
@Permission(type = JobStep.class, privilege = Privilege.modify)
public class FinishCommandOperation extends EntityCrudSupport<FinishCommandArguments, Void> {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private EntityLockManager m_entityLockManager;
    @Lazywired
    private BeanSupplier<SMEventBroadcaster> m_jobEventBroadcasterSupplier;
    @Lazywired
    private JobStepFactory m_jobStepFactory;

    public FinishCommandOperation() {
        super(FinishCommandArguments.class, Type.jobStep);
        setMode(CrudMode.UPDATE);
    }

    @Override
    public void perform(@NotNull OperationContext<FinishCommandArguments, Void> context) throws InterruptedException {
        super.perform(context);
        JobStep step = m_entityLocator.loadRequired(context);
        // The lock is on the job, not the step, so reports for different steps of one job are
        // handled one at a time.
        QueueLock jobLock = m_entityLockManager.getQueueLock(EntityReference.to(step.getJob()));
        LockBox lockBox = context.getLockBox();
        // The lock is taken at most once per context; a lock box that already holds it is used as
        // it is.
        if (!lockBox.contains(jobLock)) {
            lockBox.lock(context, jobLock);
        }
        // Reloading after the lock is held means the status check sees the state as of now, so an
        // abort committed meanwhile is noticed.
        m_dao.refresh(step);
        if (step.getStatus() == JobStatus.running && !step.isExternal()) {
            int exitCode = context.getArguments().getExitCode();
            step.setExitCode(exitCode);
            // A new broadcaster for each report; complete receives it, and broadcast(context) runs
            // only after complete has returned.
            SMEventBroadcaster broadcaster = m_jobEventBroadcasterSupplier.create();
            m_jobStepFactory.complete(context, step, exitCode == 0 ? JobOutcome.success : JobOutcome.error, broadcaster);
            broadcaster.broadcast(context);
        }
    }
}
