package com.ralvibex.domain;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A job step's node in its job's state machine. Events reach the step only once its node has been
 * entered; a node's dependents are told when its step starts or finishes.
 */
public interface SMState {
    @NotNull
    StateMachine getStateMachine();

    /**
     * The step the node stands for; null for a step that has left the state machine.
     */
    @Nullable
    JobStep getJobStep();

    /**
     * The nodes that wait on this one: those of the steps that start after its step starts or
     * finishes, and that of the step that finishes after it.
     */
    @NotNull
    List<SMState> getDependents();

    boolean isEntered();

    void setEntered(boolean entered);
}
