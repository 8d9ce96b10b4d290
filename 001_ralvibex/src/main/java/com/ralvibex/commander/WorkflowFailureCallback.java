package com.ralvibex.commander;

import com.ralvibex.errors.EcException;
import com.ralvibex.operation.OperationContext;

import org.jetbrains.annotations.NotNull;

/**
 * What the server's own runs of a workflow do when the workflow cannot be started.
 */
public interface WorkflowFailureCallback {
    void onFailure(@NotNull OperationContext<?, ?> context, @NotNull EcException failure) throws InterruptedException;
}
