package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.domain.Severity;
import com.ralvibex.domain.State;
import com.ralvibex.domain.Workflow;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the running workflows and moves their states: what a job started for a workflow's state
 * (a sub-job) needs of them. The workflows area gives its implementation.
 */
public interface WorkflowFactory {
    @Nullable
    Workflow findByName(@NotNull String projectName, @NotNull String workflowName);

    @Nullable
    State findState(@NotNull Workflow workflow, @NotNull String stateName);

    void logForState(@NotNull Context<?> context, @NotNull String message, @NotNull State state,
                     @NotNull Severity severity);

    /**
     * Makes the action the state's current one.
     */
    void updateCurrentAction(@NotNull UUID actionId, @NotNull State state);

    /**
     * Takes the transitions the state takes as soon as it is entered.
     */
    void evaluateOnStartTransitions(@NotNull Context<?> context, @NotNull State state) throws InterruptedException;

    void handleStateFailure(@NotNull Context<?> context, @NotNull State state, @NotNull String message)
            throws InterruptedException;

    /**
     * Completes the workflow when it has nothing left to do.
     */
    void checkForAutoCompletion(@NotNull Context<?> context, @NotNull Workflow workflow) throws InterruptedException;
}
