package com.ralvibex.domain;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * The state machine a job runs by: one node per step, which takes part in the run once entered.
 */
public interface StateMachine {
    @NotNull
    UUID getId();

    @NotNull
    List<SMState> getStates();
}
