package com.ralvibex.util;

import com.ralvibex.dao.ResultsIterator;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Closes the results iterators an operation reads from when the transaction they read in ends.
 */
public class CloseIteratorsAspect {
    public void register(@NotNull ResultsIterator<?> iterator) {
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCompletion(int status) {
                iterator.close();
            }
        });
    }
}
