package com.ralvibex.dao;

import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.ContextFactory;
import com.ralvibex.operation.Operation;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Triggerable;

/**
 * Checks a changed database configuration in the background, on the server status manager's
 * queue, through the validateDatabase operation, which reports the outcome in the server's status.
 */
public class DatabaseConfigurationValidator implements Triggerable {
    private static final Log log = LogFactory.getLog(DatabaseConfigurationValidator.class);

    @Lazywired
    private ContextFactory m_contextFactory;
    @Lazywired
    private ServerStatusManager m_serverStatusManager;
    @Lazywired
    private Operation<?, ?> m_validateDatabaseOperation;

    @Override
    public void trigger() {
        m_serverStatusManager.submit(() -> {
            try {
                Outcome<?> outcome = m_contextFactory.createPrivilegedContext(m_validateDatabaseOperation, null, null).perform();
                if (outcome.isError()) {
                    log.debug("The database configuration is not valid: %s", outcome.getFailure());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }
}
