package com.ralvibex.commander.statemachine;

import com.ralvibex.domain.SMEventName;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.RequiredId;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * An event for a job step's node in its state machine.
 */
public interface StepEventArguments extends Arguments {
    @NotNull
    SMEventName getEventName();

    @RequiredId
    UUID getJobStepId();
}
