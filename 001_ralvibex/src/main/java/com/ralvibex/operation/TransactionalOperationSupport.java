package com.ralvibex.operation;

import com.ralvibex.util.Arguments;

import org.jetbrains.annotations.Nullable;

/**
 * An operation whose perform runs in the transaction its {@code @Transactional} describes.
 */
public class TransactionalOperationSupport<A extends Arguments, R> extends DefaultOperation<A, R> {
    public TransactionalOperationSupport() {
    }

    public TransactionalOperationSupport(@Nullable Class<A> argumentsClass) {
        super(argumentsClass);
    }
}
