/*
 * Declares the step settings a request may carry, besides the time limits it inherits from
 * TimeLimitArguments; each getter pairs a validation annotation with the description the API
 * documentation shows for that argument.
 */
package com.ralvibex.domain;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalMap;
import com.ralvibex.validation.OptionalName;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * What a process step runs and where, as a request gives it; a null value leaves the step's own.
 */
public interface ProcessStepProperties extends TimeLimitArguments {
    @Nullable
    @OptionalClob
    @ApiArgument(description = "The command a command step runs.")
    String getCommand();

    @Nullable
    @OptionalClob
    @ApiArgument(description = "The shell the command runs in.")
    String getShell();

    @Nullable
    @OptionalClob
    @ApiArgument(description = "The directory the command runs in.")
    String getWorkingDirectory();

    @Nullable
    @OptionalName(min = 0)
    @ApiArgument(description = "The name of the workspace of the step.")
    String getWorkspaceName();

    /**
     * Maps parameter names to their string values; a map the validator rejects is reported under
     * the code InvalidParameter.
     */
    @Nullable
    @OptionalMap(code = "InvalidParameter")
    @ApiArgument(description = "Parameters passed to what the step calls.", alternatName = "actualParameter")
    Map<String, String> getActualParameters();
}
