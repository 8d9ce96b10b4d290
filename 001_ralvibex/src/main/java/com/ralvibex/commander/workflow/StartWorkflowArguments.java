package com.ralvibex.commander.workflow;

import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalId;
import com.ralvibex.validation.RequiredId;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * The new workflow's starting state, and the state of another workflow that runs it as its
 * sub-workflow, with the action it was started for.
 */
public interface StartWorkflowArguments extends Arguments {
    @RequiredId
    UUID getStartingStateId();

    @Nullable
    @OptionalId
    UUID getStateId();

    @Nullable
    @OptionalId
    UUID getCurrentAction();
}
