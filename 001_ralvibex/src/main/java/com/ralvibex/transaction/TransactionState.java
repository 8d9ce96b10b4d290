package com.ralvibex.transaction;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Tells whether the calling thread runs in a transaction, and since when.
 */
public class TransactionState {
    private static final String START = TransactionState.class.getName() + ".start";

    public boolean inTransaction() {
        return TransactionSynchronizationManager.isActualTransactionActive();
    }

    /**
     * When the current transaction began, in milliseconds; the current time outside one.
     */
    public long getTransactionStart() {
        if (!inTransaction()) {
            return System.currentTimeMillis();
        }
        Long start = (Long) TransactionSynchronizationManager.getResource(START);
        if (start == null) {
            start = System.currentTimeMillis();
            TransactionSynchronizationManager.bindResource(START, start);
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void afterCompletion(int status) {
                    TransactionSynchronizationManager.unbindResourceIfPossible(START);
                }
            });
        }
        return start;
    }

    /**
     * Runs the work once the calling thread's transaction has committed, or at once outside one.
     */
    public static void afterCommit(@NotNull Runnable work) {
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void afterCommit() {
                    work.run();
                }
            });
        } else {
            work.run();
        }
    }
}
