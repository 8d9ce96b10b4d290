/*
 * Runs a list of API requests one after another inside a single transaction opened through the
 * transaction helper, committing only when none of them failed. perform first moves every reset
 * request's operation locks onto this containing context, then switches the transaction aspect
 * off, begins the transaction and performs the requests in order, flushing after each one. Once a
 * failure that ignoreErrors does not excuse occurs, each later request is marked failed and handed
 * to the request processor callback without running, the transaction is rolled back and the error
 * is thrown. The helper is closed and the aspect's earlier setting restored on every exit path.
 */
package com.ralvibex.commander.api;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Session;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.log.LogUtil;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.BootstrapOperation;
import com.ralvibex.operation.OperationCallback;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.operation.OperationLockAspect;
import com.ralvibex.transaction.TransactionAspect;
import com.ralvibex.transaction.TransactionHelper;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.FailureDueToException;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.OutcomeType;
import com.ralvibex.util.SuccessWithoutResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class SingleTransactionOperation extends ApiOperationSupport<SingleTransactionArguments, Void> implements BootstrapOperation {
    private static final Log log = LogFactory.getLog(SingleTransactionOperation.class);
    /**
     * Number of requests between DAO clears; with 600 requests the DAO is cleared after the 250th
     * and the 500th.
     */
    private static final int SESSION_BATCH_SIZE = 250;

    @Lazywired
    private Dao m_dao;

    @Lazywired
    private OperationLockAspect m_operationLockAspect;

    @Lazywired
    private TransactionAspect m_transactionAspect;
    @Lazywired
    private TransactionHelper m_transactionHelper;

    public SingleTransactionOperation() {
        super(SingleTransactionArguments.class);
    }

    /**
     * SUPPORTS joins an existing Spring transaction but never starts one; the batch's transaction
     * comes from the helper instead.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    @Override
    public void perform(@NotNull final OperationContext<SingleTransactionArguments, Void> context) throws InterruptedException {
        super.perform(context);

        final SingleTransactionArguments args = context.getArguments();
        final OperationCallback callback = args.getRequestProcessor();

        // Work on reset copies of the requests, and transfer the operation locks
        // from the containing operation to them.

        final Collection<OperationContext<?, ?>> copies = new ArrayList<OperationContext<?, ?>>();
        for (final OperationContext<?, ?> request : args.getRequests()) {
            copies.add(request.reset());
        }
        // Locks for all requests are taken before the first request runs, and each request's lock
        // delegate is then set to this context.
        for (final OperationContext<?, ?> request : copies) {
            m_operationLockAspect.acquireOperationLocks(context, request.getOperation(), true);
            request.setLockDelegate(context);
        }

        // setEnabled returns the previous state, which the finally block puts back; the aspect
        // stays off while the helper's transaction is open.
        final boolean enabled = m_transactionAspect.setEnabled(false);
        try {
            m_transactionHelper.begin("singleTransaction");

            // Takes the first request's session, which is also set on this context; later requests
            // do not change it.
            Session requestSession = null;
            // Set at the first failure that is not excused, after which no further request is
            // performed.
            EcException error = null;

            int count = 0;
            for (final OperationContext<?, ?> request : copies) {
                count++;
                if (log.isTraceEnabled()) {
                    log.trace("Performing request %d of %d: %s", count, copies.size(), request);
                }

                if (requestSession == null) {
                    requestSession = request.getSession();
                    context.setSession(requestSession);
                }

                if (error == null) {
                    // A request with no execute queue of its own takes this context's queue.
                    if (request.getExecuteQueue() == null) {
                        request.setQueue(context.getExecuteQueue());
                    }
                    final Outcome<?> outcome = request.perform();

                    // Flush so that all the work for this context is actually performed
                    m_dao.flush();

                    assert outcome != null;

                    // The clear comes after the flush above, so the pending work of the 250th,
                    // 500th, ... request is written before the DAO is cleared.
                    if (count % SESSION_BATCH_SIZE == 0) {
                        if (log.isTraceEnabled()) {
                            log.trace("Flushing after %d requests", count);
                        }
                        m_dao.clear();
                    }

                    // handleError gives null for an excused failure, leaving error unset so the
                    // next request still runs.
                    if (outcome.isError()) {
                        error = handleError(request, outcome);
                    }
                }
                else {
                    if (log.isDebugEnabled()) {
                        log.debug("Not running %s due to previous error", request);
                    }
                    // Each skipped request gets a failure wrapping the first error and is passed
                    // to the callback, so it still ends with an outcome.
                    request.setOutcome(new FailureDueToException(error));
                    callback.onCompletion(request);
                }
            }

            // The rollback happens before the throw; the finally block below still closes the
            // helper.
            if (error != null) {
                m_transactionHelper.rollback();
                throw error;
            }

            m_transactionHelper.commit();

            //noinspection unchecked
            context.setOutcome(new SuccessWithoutResult());
        }
        finally {
            try {
                m_transactionHelper.close();
            }
            finally {
                m_transactionAspect.setEnabled(enabled);
            }
        }
    }

    @Override
    public void rollback(@NotNull OperationContext<SingleTransactionArguments, Void> context, boolean retry) throws InterruptedException {
        final SingleTransactionArguments args = context.getArguments();
        final OperationCallback callback = args.getRequestProcessor();
        // The callback is reset before the inherited rollback runs, whatever the retry flag.
        callback.reset();

        super.rollback(context, retry);
    }

    void setDao(@NotNull final Dao dao) {
        m_dao = dao;
    }

    public void setTransactionAspect(@NotNull final TransactionAspect transactionAspect) {
        m_transactionAspect = transactionAspect;
    }

    public void setTransactionHelper(@NotNull final TransactionHelper transactionHelper) {
        m_transactionHelper = transactionHelper;
    }

    @Nullable
    static EcException handleError(@NotNull Context<?> context, @NotNull Outcome<?> outcome) {
        if (outcome.getType() == OutcomeType.FAILURE) {
            // If the user has set ignoreErrors on the set of operations, failures
            // whose error code matches that pattern are ignored.

            String ignoreErrors;
            if ((ignoreErrors = context.getProperty(ArgumentName.ignoreErrors))
                    != null) {
                final EcException e = outcome.getFailure();
                assert e != null;
                final String code = e.getErrorCode().getCode();
                try {
                    if (code.matches(ignoreErrors)) {
                        // Matching error code is fine; continue
                        return null;
                    }
                }
                catch (PatternSyntaxException pse) {
                    final String message = String.format("Invalid ignoreErrors value: %s", pse.getMessage());
                    LogUtil.serverStatus.info(message);
                    context.addAdvisoryMessage(message);
                }
            }
        }

        return EcException.code(ErrorCodes.BatchFailed)
                .message("A previous request in this batch failed")
                .build();
    }
}
