/*
 * The two arguments an agent sends when a step's command ends: the job step's id and the command's
 * exit code, both marked required by their validation annotations.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.RequiredId;
import com.ralvibex.validation.RequiredNumber;

import java.util.UUID;

/**
 * The step whose command has ended, and how.
 */
public interface FinishCommandArguments extends Arguments {
    @ApiArgument(description = "The primary key of the job step.")
    @RequiredId
    UUID getJobStepId();

    @ApiArgument(description = "The exit code of the step's command.")
    @RequiredNumber
    Integer getExitCode();
}
