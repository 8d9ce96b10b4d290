/*
 * Arguments for finishing a job or step: an optional overall outcome and an optional force flag,
 * each null when not supplied.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.JobOutcome;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalBoolean;

import org.jetbrains.annotations.Nullable;

public interface CompleteArguments extends Arguments {

    @Nullable
    @JobOutcome.Optional
    @ApiArgument(description = "Overall outcome for a job or step: success, warning, error, or skipped.")
    JobOutcome getOutcome();

    /**
     * Several calls share this flag, and each one decides what a true value lets it override.
     */
    @Nullable
    @OptionalBoolean
    @ApiArgument(description = "Instructs certain API calls to continue, even though doing to might have " +
            "consequences. For example, if true, for abortJob, alwaysRun steps will be aborted as well; " +
            "for import, existing objects will be replaced. If true, setDatabaseConfiguration will " +
            "store the configuration even if it can't be validated.")
    Boolean getForce();
}
