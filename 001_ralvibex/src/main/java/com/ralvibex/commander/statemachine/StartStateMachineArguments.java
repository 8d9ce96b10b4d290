package com.ralvibex.commander.statemachine;

import com.ralvibex.util.Arguments;
import com.ralvibex.validation.RequiredId;

import java.util.UUID;

/**
 * The job whose state machine starts.
 */
public interface StartStateMachineArguments extends Arguments {
    @RequiredId
    UUID getJobId();
}
