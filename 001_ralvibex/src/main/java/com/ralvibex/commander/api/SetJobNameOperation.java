/*
 * Renames a job. `perform` runs the inherited checks, loads the job and takes its queue lock
 * through `acquireJobLock`. It then reloads the job, hands the new name to the job factory and
 * returns the job as the result. `validateArguments` rejects names that contain a forward or back
 * slash.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.JobFactory;
import com.ralvibex.core.EntityLockManager;
import com.ralvibex.core.LockBox;
import com.ralvibex.core.QueueLock;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.Job;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.log.MDC;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.transaction.TransactionState;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

@Api(
    description = "Sets the name of a running job.",
    mode = CrudMode.UPDATE,
    envRequired = "jobName",
    envArgTrans = {"COMMANDER_JOBID", "0"}
)
@Permission(
    privilege = Privilege.modify,
    type = Job.class
)
@RestMapping(
    method = HttpMethod.PUT,
    resource = "job",
    value = "/jobs/{jobId}/name"
)
public class SetJobNameOperation
extends AbstractJobOperation<SetJobNameArguments, Job> {

    @Lazywired
    private Dao m_dao;

    @Lazywired
    private EntityLockManager m_entityLockManager;

    @Lazywired
    private JobFactory m_jobFactory;

    @Lazywired
    private TransactionState m_transactionState;

    public SetJobNameOperation() {
        super(SetJobNameArguments.class);
        setMode(CrudMode.UPDATE);
    }

    @Override
    public void perform(@NotNull OperationContext<SetJobNameArguments, Job> context)
    throws InterruptedException {
        // An active transaction is required; with assertions enabled, a call outside one fails
        // here before anything is loaded.
        assert m_transactionState.inTransaction();
        super.perform(context);
        final SetJobNameArguments args = context.getArguments();
        Job job = m_entityLocator.loadRequired(context);
        // Locking comes before the refresh and the rename, so the job is reloaded and renamed only
        // while this context holds the job's queue lock.
        acquireJobLock(context, job);
        m_dao.refresh(job);  // reload with lock held to make sure we have fresh data
        final String newName = args.getNewName();
        assert newName != null;
        m_jobFactory.rename(context, job, newName);
        context.setOutcome(new SuccessWithResult<>(job));
    }

    @Override
    public void validateArguments(@NotNull OperationContext<SetJobNameArguments, Job> context)
        throws InterruptedException {
        super.validateArguments(context);
        SetJobNameArguments args = context.getArguments();
        String newName = args.getNewName();
        // The job name must not contain / or \.
        if (newName.indexOf('/') != -1 || newName.indexOf('\\') != -1) {
            throw EcException.code(ErrorCodes.InvalidJobName)
                .location(context.getArgumentSource(ArgumentName.newName))
                .message("Job name must not contain / or \\")
                .build();
        }
    }

    // Puts the job id into the logging MDC and locks the job's queue lock in the context's lock
    // box. The lock call is skipped when the box already holds that lock, so calling this twice in
    // one context does not lock twice.
    void acquireJobLock(@NotNull OperationContext context, @NotNull Job job)
    throws InterruptedException {
        MDC.put("job", job.getId().toString());
        QueueLock jobLock = m_entityLockManager.getQueueLock(EntityReference.to(job));
        LockBox lockBox = context.getLockBox();
        if (!lockBox.contains(jobLock)) {
            lockBox.lock(context, jobLock);
        }
    }
}
