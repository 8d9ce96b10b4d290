package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.MarkedDeleter;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.RuntimeCredential;
import com.ralvibex.domain.Severity;
import com.ralvibex.domain.State;
import com.ralvibex.domain.Transition;
import com.ralvibex.domain.TransitionTrigger;
import com.ralvibex.domain.Workflow;
import com.ralvibex.domain.WorkflowDefinition;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes workflows, finds them and moves their states: a state is entered, its sub-job or
 * sub-workflow runs, and its transitions are taken by their trigger and condition until a state
 * has nothing left to do.
 */
public interface WorkflowFactory extends MarkedDeleter {
    @Nullable
    Workflow findByName(@NotNull String projectName, @NotNull String workflowName);

    @Nullable
    State findState(@NotNull Workflow workflow, @NotNull String stateName);

    /**
     * A new workflow of the definition, with a state for each of its state definitions and their
     * transitions, not stored yet.
     *
     * @param callingState the state of another workflow that runs it as its sub-workflow, or null
     */
    @NotNull
    Workflow create(@NotNull Context<?> context, @NotNull WorkflowDefinition workflowDefinition,
                    @Nullable State callingState, @NotNull Collection<RuntimeCredential> credentials);

    void store(@NotNull Workflow workflow);

    /**
     * Stores the runtime credentials as the workflow's.
     */
    void storeRuntimeCredentials(@NotNull Collection<RuntimeCredential> credentials, @NotNull Workflow workflow);

    /**
     * Gives the state its parameters: the values passed, else the defaults of its formal
     * parameters, expanded in the context given unless their expansion is deferred.
     */
    void resolveParameters(@NotNull Context<?> context, @NotNull State state, @NotNull Entity expansionContext,
                           @NotNull Map<String, String> actualParameters);

    /**
     * Keeps the parameters of the workflow's starting state as properties of the workflow.
     */
    void saveInitialParameters(@NotNull Workflow workflow);

    /**
     * Makes the state its workflow's active one.
     *
     * @param transition the transition taken to it, or null
     * @param queued     whether the state's work waits for the workflow to start; otherwise the
     *                   caller evaluates its onEnter transitions next
     */
    void makeActiveState(@NotNull Context<?> context, @NotNull State state, @Nullable Transition transition,
                         boolean queued);

    /**
     * Takes the first transition of the trigger out of the active state whose condition holds, and
     * with it the target's onEnter transitions. When none is taken and asked to proceed, the state
     * goes on: after onEnter its sub-job or sub-workflow starts, after onStart a state without one
     * is done, and after onCompletion the workflow completes if nothing is left to do. A
     * transition whose target does not take its parameters fails the state.
     *
     * @param entered the states entered by automatic transitions in this evaluation, which are not
     *                entered again; null at its start
     */
    void evaluateTransitions(@NotNull Context<?> context, @NotNull State state, @NotNull TransitionTrigger trigger,
                             boolean proceed, @Nullable Set<State> entered) throws InterruptedException;

    /**
     * Takes the transitions the state takes as soon as its sub-job or sub-workflow has started.
     */
    void evaluateOnStartTransitions(@NotNull Context<?> context, @NotNull State state) throws InterruptedException;

    /**
     * A sub-job has completed: its state, if still active, takes its onCompletion transitions.
     */
    void handleJobCompletion(@NotNull Context<?> context, @NotNull Job job);

    /**
     * Makes the action the state's current one.
     */
    void updateCurrentAction(@NotNull UUID actionId, @NotNull State state);

    /**
     * Records whether the state waits for a user to take one of its manual transitions.
     */
    void notifyManualTransitionStatus(boolean waiting, @NotNull State state);

    void handleStateFailure(@NotNull Context<?> context, @NotNull State state, @NotNull String message)
            throws InterruptedException;

    /**
     * Completes the workflow when it has nothing left to do.
     */
    void checkForAutoCompletion(@NotNull Context<?> context, @NotNull Workflow workflow) throws InterruptedException;

    /**
     * Completes the workflow: no transition is taken any more, and the state that runs it as its
     * sub-workflow goes on.
     */
    void completeWorkflow(@NotNull Context<?> context, @NotNull Workflow workflow) throws InterruptedException;

    /**
     * Deletes the workflow with its states and transitions and the sessions of its run.
     */
    void delete(@NotNull Workflow workflow);

    /**
     * Deletes the completed workflows marked for deletion.
     */
    @Override
    boolean deleteMarked();

    void logForWorkflow(@NotNull Context<?> context, @NotNull String message, @NotNull Workflow workflow,
                        @NotNull Severity severity);

    void logForState(@NotNull Context<?> context, @NotNull String message, @NotNull State state,
                     @NotNull Severity severity);

    void logForTransition(@NotNull Context<?> context, @NotNull String message, @NotNull Transition transition,
                          @NotNull Severity severity);
}
