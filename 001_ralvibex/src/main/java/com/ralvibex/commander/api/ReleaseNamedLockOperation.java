/*
 * Releases a named lock, either at once or after a delay in seconds. A nonzero delay does not wait
 * in place: it schedules a privileged copy of the same operation on the API queue with the delay
 * set to 0, so the later run takes the immediate-unlock branch. After each run, post fires the
 * message trigger, and the lock name serves as the operation's label.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.lock.NamedLockFactory;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.queue.ExecuteQueue;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;
import com.ralvibex.util.Triggerable;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * API operation to release named lock.
 */
@Api(description = "Release the named lock.", hidden = Hidden.internal)
@Permission(type = SystemObject.class, systemType = "test", privilege = Privilege.modify)
@RestMapping(method = HttpMethod.DELETE, value = "/locks/{lockName}", resource = "server")
public class ReleaseNamedLockOperation extends ApiOperationSupport<ReleaseNamedLockArguments, Void> {
    private static final Log log = LogFactory.getLog(ReleaseNamedLockOperation.class);

    @Lazywired
    private ExecuteQueue m_apiQueue;
    @Lazywired
    private NamedLockFactory m_namedLockFactory;
    /**
     * Fired from post after each run of the operation.
     */
    @Lazywired
    private Triggerable m_messageTrigger;

    public ReleaseNamedLockOperation() {
        super(ReleaseNamedLockArguments.class);
    }

    @Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<ReleaseNamedLockArguments, Void> context) throws InterruptedException {
        super.perform(context);
        ReleaseNamedLockArguments args = context.getArguments();
        String lockName = args.getLockName();
        // The 0 passed to ConvertUtil.unbox is the fallback used when no delay was given.
        final int delay = ConvertUtil.unbox(args.getDelay(), 0);

        if (delay == 0) {
            m_namedLockFactory.unlock(lockName);
        }
        else {
            if (log.isDebugEnabled()) {
                log.debug("Delaying unlock of %s for %d seconds", lockName, delay);
            }

            // The copy gets a delay of 0 and the same lock name, so when it runs after the delay
            // it unlocks directly instead of rescheduling itself.
            m_contextFactory.createPrivilegedContext(context.getOperation(), context, null)
                    .addArgument(ArgumentName.delay, 0)
                    .addArgument(ArgumentName.lockName, lockName)
                    .scheduleTo(m_apiQueue, delay, TimeUnit.SECONDS);
        }

        // The outcome is success in both branches, so with a delay the caller gets success before
        // the lock has been released.
        context.setOutcome(new SuccessWithoutResult());
    }

    @Override
    public void post(@NotNull OperationContext<ReleaseNamedLockArguments, Void> context) throws InterruptedException {
        // The trigger fires after the base post work, for both the immediate and the delayed
        // branch.
        super.post(context);
        m_messageTrigger.trigger();
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext<ReleaseNamedLockArguments, Void> context) {
        return context.getArguments().getLockName();
    }
}
