/*
 * Carries the single required flag that tells the scheduler-pause operation whether to pause
 * (true) or resume (false).
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.RequiredBoolean;

public interface PauseSchedulerArguments extends Arguments {

    @RequiredBoolean
    @ApiArgument(
            description = "True to pause the scheduler, false to unpause it."
    )
    Boolean isPaused();
}
