package com.ralvibex.operation;

import org.jetbrains.annotations.NotNull;

/**
 * Told when each context of a batch has its outcome.
 */
public interface OperationCallback {
    void onCompletion(@NotNull OperationContext<?, ?> context);

    void reset();
}
