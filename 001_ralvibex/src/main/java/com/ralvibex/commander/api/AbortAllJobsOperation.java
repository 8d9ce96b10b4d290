/*
 * Admin operation that aborts every incomplete job by queuing one chained abort-job operation per
 * job ID. perform reads the force flag and reason, asks the job factory for incomplete job IDs,
 * and chains the injected abort operation onto the current continuation once for each ID. Each
 * chained abort gets the shared force and reason values, its own job ID and block set to true. The
 * outcome is set to success once everything is queued; this method does not wait for any abort to
 * finish.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.JobFactory;
import com.ralvibex.commander.statemachine.StateMachineOperationSupport;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.log.LogUtil;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.operation.OperationContinuation;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.OperationPriority;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import java.util.Collection;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

@Api(description = "Abort all running jobs.")
@Permission(privilege = Privilege.execute, type = SystemObject.class, systemType = "admin")
@RestMapping(value = "/jobs", method = HttpMethod.PUT, parameters = "request=abortAllJobs", resource = "job")
public class AbortAllJobsOperation extends StateMachineOperationSupport<AbortAllJobsArguments, Void> {

    private static final Log log = LogFactory.getLog(AbortAllJobsOperation.class);

    @Lazywired
    private JobFactory m_jobFactory;

    @Lazywired
    private Operation<?, ?> m_abortJobOperation;

    /**
     * Registers the argument interface and marks the operation as an update.
     */
    public AbortAllJobsOperation() {
        super(AbortAllJobsArguments.class);
        setMode(CrudMode.UPDATE);
    }

    @Override
    public void perform(@NotNull OperationContext<AbortAllJobsArguments, Void> context) throws InterruptedException {
        super.perform(context);
        final AbortAllJobsArguments args = context.getArguments();
        // Force is unboxed once so the same primitive value goes to every chained abort.
        boolean force = ConvertUtil.unbox(args.getForce());
        String reason = args.getReason();

        final Collection<UUID> incompleteJobs = m_jobFactory.findIncompleteJobs();
        // With no incomplete jobs, the operation succeeds at once, without logging the server
        // status line or chaining anything.
        if (incompleteJobs.isEmpty()) {
            context.setOutcome(new SuccessWithoutResult());
            return;
        }

        // Logged once for the whole batch, and only after the empty case has returned.
        LogUtil.serverStatus.info("Aborting all running jobs: %s", reason);

        OperationContinuation continuation = context.getContinuation();

        for (UUID jobId : incompleteJobs) {
            // Each job gets its own context on the same continuation, built from the inherited
            // context factory and the abort operation; ten incomplete jobs give ten chained
            // contexts.
            OperationContext<?, ?> abortJob = continuation.chain(m_contextFactory, m_abortJobOperation);
            // block is always true for these child aborts, while force and reason come from this
            // call's arguments.
            abortJob
                .addArgument(ArgumentName.force, force)
                .addArgument(ArgumentName.reason, reason)
                .addArgument(ArgumentName.jobId, jobId)
                .addArgument(ArgumentName.block, true);

            if (log.isDebugEnabled()) {
                log.debug("Queued abort of job-%s", jobId);
            }
        }

        // Success here means the aborts were queued, not that any job has finished aborting.
        context.setOutcome(new SuccessWithoutResult());
    }

    @NotNull
    @Override
    public Integer getPriority() {
        // The priority reported is the numeric value of the high level.
        return OperationPriority.high.getNumericValue();
    }

}
