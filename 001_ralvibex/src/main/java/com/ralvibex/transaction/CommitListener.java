package com.ralvibex.transaction;

/**
 * Told after a transaction of the {@link TransactionHelper} commits.
 */
@FunctionalInterface
public interface CommitListener {
    void committed();
}
