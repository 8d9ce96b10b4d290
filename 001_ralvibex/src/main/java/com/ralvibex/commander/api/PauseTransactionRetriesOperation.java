/*
 * An internal, hidden REST operation (PUT /server with request=pauseTransactionRetries) that
 * switches the transaction retry aspect on or off at run time. Calling it needs modify privilege
 * on the test system object. It reuses the scheduler pause arguments, so the caller sends the same
 * paused flag used for pausing the scheduler.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.dao.TransactionRetryAspect;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Pause or unpause the transaction retries. Used for testing.",
        hidden = Hidden.internal)
@Permission(privilege = Privilege.modify, type = SystemObject.class, systemType = "test")
@RestMapping(
        value = "/server",
        method = HttpMethod.PUT,
        parameters = "request=pauseTransactionRetries",
        resource = "server")
public class PauseTransactionRetriesOperation
        extends ApiOperationSupport<PauseSchedulerArguments, Void> {

    /**
     * Shared aspect whose enabled flag this operation flips; the change lasts until another call
     * sets it again.
     */
    @Lazywired
    private TransactionRetryAspect m_transactionRetryAspect;

    public PauseTransactionRetriesOperation() {
        super(PauseSchedulerArguments.class);
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
    public void perform(@NotNull OperationContext<PauseSchedulerArguments, Void> context)
            throws InterruptedException {
        // The base class runs first, before any state is changed.
        super.perform(context);

        // The flag is inverted: paused=true disables retries, and paused=false enables them again.
        boolean enabled = !ConvertUtil.unbox(context.getArguments().isPaused());
        m_transactionRetryAspect.setEnabled(enabled);

        // No result body is returned, only success.
        context.setOutcome(new SuccessWithoutResult());
    }
}
