package com.ralvibex.dao;

import javax.persistence.OptimisticLockException;

import org.hibernate.StaleStateException;
import org.hibernate.exception.LockAcquisitionException;
import org.jetbrains.annotations.NotNull;
import org.springframework.dao.ConcurrencyFailureException;

/**
 * Decides whether work that failed on a conflict with a concurrent transaction is run again.
 */
public class TransactionRetryAspect {
    private volatile boolean m_enabled = true;
    private volatile int m_retryAttempts = 5;

    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
    }

    /**
     * How many times in all a conflicting piece of work may run.
     */
    public void setRetryAttempts(int retryAttempts) {
        m_retryAttempts = retryAttempts;
    }

    /**
     * @param attempt how many times the work has run so far
     */
    public boolean shouldRetry(@NotNull Throwable failure, int attempt) {
        if (!m_enabled || attempt >= m_retryAttempts) {
            return false;
        }
        for (Throwable cause = failure; cause != null; cause = cause.getCause()) {
            if (cause instanceof StaleStateException || cause instanceof OptimisticLockException
                    || cause instanceof LockAcquisitionException || cause instanceof ConcurrencyFailureException) {
                return true;
            }
        }
        return false;
    }
}
