/*
 * Arguments for aborting a job step. They extend the job step arguments with an optional force
 * flag and a user-supplied reason, both nullable when not given and both exposed in the infoset.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

public interface AbortJobStepArguments extends JobStepArguments
{

    @ApiArgument(
        description = "Instructs certain API calls to continue, even though doing to might have consequences. For example, if true, for abortJob, alwaysRun steps will be aborted as well; for import, existing objects will be replaced. If true, setDatabaseConfiguration will store the configuration even if it can't be validated."
    )
    @Infoset
    @OptionalBoolean
    @Nullable Boolean getForce();

    @ApiArgument(
        description = "User-supplied string"
    )
    @OptionalString
    @Infoset
    @Nullable String getReason();

}
