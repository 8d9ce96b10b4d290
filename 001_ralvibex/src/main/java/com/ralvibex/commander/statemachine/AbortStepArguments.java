package com.ralvibex.commander.statemachine;

import com.ralvibex.util.Arguments;
import com.ralvibex.validation.RequiredId;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * The step to abort, and why.
 */
public interface AbortStepArguments extends Arguments {
    @RequiredId
    UUID getJobStepId();

    /**
     * The reason, written as the step's error; empty for none.
     */
    @Nullable
    String getReason();
}
