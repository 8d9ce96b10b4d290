/*
 * Extends the job arguments with one optional flag for deleting a job. DeleteJobOperation reads a
 * null value as false, so by default the call does not wait.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.validation.OptionalBoolean;

import org.jetbrains.annotations.Nullable;

public interface DeleteJobArguments extends JobArguments {
    @Nullable
    @Infoset
    @ApiArgument(description = "If true, wait for the job to finish deleting before returning from the call.")
    @OptionalBoolean
    Boolean isWaitForDeleteToComplete();
}
