package com.ralvibex.domain;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A run of a workflow definition: a copy of its states, one of which is active at a time.
 */
public interface Workflow extends ProtectedEntity, Named, ProjectRelative, PropertySheetContainer, BackgroundDeletable {
    /**
     * The definition it runs, or null once that is deleted.
     */
    @Nullable
    WorkflowDefinition getWorkflowDefinition();

    @NotNull
    Project getProject();

    void setName(@NotNull String name);

    @NotNull
    List<State> getStates();

    @Nullable
    State getState(@NotNull String name);

    @Nullable
    State getActiveState();

    @Nullable
    State getStartingState();

    void setStartingState(@Nullable State startingState);

    /**
     * The state of another workflow that runs this one as its sub-workflow.
     */
    void setCallingState(@Nullable State callingState);

    void setJobPriority(@Nullable JobPriority jobPriority);

    void setLaunchedByUser(@Nullable String launchedByUser);

    /**
     * Whether the workflow has completed, after which no transition is taken.
     */
    boolean isCompleted();
}
