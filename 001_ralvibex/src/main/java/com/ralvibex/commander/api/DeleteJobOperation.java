/*
 * Deletes a job in two phases. perform flags the located job as deleted and stores its id in the
 * context. post then wakes the background deleter, which does the actual removal. If the caller
 * asked to wait, post polls for the job with doubling delays until it is gone or the timeout
 * passes. A missing job counts as success in perform and yields an empty privilege request; the id
 * property then stays unset, so post does nothing.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.JobFactory;
import com.ralvibex.commander.statemachine.StateMachineOperationSupport;
import com.ralvibex.domain.Job;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.operation.RequeueableOperation;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.transaction.TransactionHelper;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;
import com.ralvibex.util.Triggerable;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * The DeleteJobOperation class implements the deleteJob API operation.
 */

@Api(
        description = "Delete a job from the database.",
        mode = CrudMode.DELETE
)
@RestMapping(
        value = "/jobs/{jobId}",
        method = HttpMethod.DELETE
)
@SuppressWarnings("unused")
public class DeleteJobOperation extends StateMachineOperationSupport implements PrivilegeRequestProvider<OperationContext<DeleteJobArguments, Void>>,
        RequeueableOperation {

    @Lazywired
    private JobFactory m_jobFactory;
    @Lazywired
    private TransactionHelper m_transactionHelper;
    /**
     * Wakes the background deleter, and post fires it once for each call that stored a job id.
     */
    @Lazywired
    private Triggerable m_backgroundDeleter;

    public DeleteJobOperation() {
        super(DeleteJobArguments.class, Type.job);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext context) throws InterruptedException {
        super.perform(context);

        Job job = m_entityLocator.loadOptional(context);
        if (job == null) {
            context.setOutcome(new SuccessWithoutResult());
            return;
        }

        // Queue a job for deletion
        if (job.getDeleted() == null) {
            // A job that already carries a deleted value keeps it; only a null flag is set to 1.
            job.setDeleted((byte) 1);
        }

        // post reads this property and returns early without it, which is how the not-found path
        // skips the trigger and the wait.
        context.setProperty(ArgumentName.jobId, job.getId());
        context.setOutcome(new SuccessWithoutResult());
    }

    @Override
    public void post(@NotNull OperationContext context) throws InterruptedException {
        super.post(context);

        UUID jobId = (UUID) context.getProperty(ArgumentName.jobId);
        if (jobId == null) {
            return;
        }

        m_backgroundDeleter.trigger();

        // If requested, wait for the job to finish being deleted.
        if (ConvertUtil.unbox(((DeleteJobArguments) context.getArguments()).isWaitForDeleteToComplete(), false)) {
            try {
                // The delay starts at 100 ms and doubles after each poll up to 5000 ms: 100, 200,
                // 400, 800, 1600, 3200, then 5000 for every later poll.
                long delay = 100;
                long maxDelay = 5000;
                // The deadline uses the context timeout taken as milliseconds, or three minutes
                // (180000 ms) when none is set.
                long timeout = System.currentTimeMillis() + ConvertUtil.unbox(context.getTimeout(),
                        TimeUnit.MINUTES.toMillis(3));
                boolean stillDeleting = true;
                while (stillDeleting && (System.currentTimeMillis() < timeout)) {
                    // Each poll opens its own transaction and rolls it back, since it only reads
                    // whether the job still exists.
                    m_transactionHelper.begin("deleteJob.post");
                    stillDeleting = m_jobFactory.findById(jobId) != null;
                    m_transactionHelper.rollback();
                    // The sleep follows every check, so even a job that is already gone costs one
                    // 100 ms sleep before the loop ends.
                    TimeUnit.MILLISECONDS.sleep(delay);
                    delay = Math.min(delay * 2, maxDelay);
                }
            } finally {
                // close runs even when the sleep throws InterruptedException or the lookup fails.
                m_transactionHelper.close();
            }
        }
    }

    @Override
    public void validateArguments(@NotNull OperationContext context) throws InterruptedException {
        super.validateArguments(context);
        // Entity lookup arguments are restricted to the job type.
        m_entityLocator.validateArguments(context, Collections.singleton(Type.job));
    }

    @NotNull
    @Override
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<DeleteJobArguments, Void> context)
            throws InterruptedException {
        // The job is loaded the same way as in perform, so both methods agree on whether it
        // exists.
        Job job = m_entityLocator.loadOptional(context);

        // For non-existent job, return empty request.
        if (job == null) {
            return PrivilegeRequest.empty();
        }

        // Modify privilege is checked on the job's project, not on the job itself.
        return PrivilegeRequest.singleton(job.getProject(), Privilege.modify);
    }
}
