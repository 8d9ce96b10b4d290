/*
 * Arguments for aborting one job: the job arguments plus optional nullable block, force and reason
 * values. The abort-all operation fills in all three for each job and always sets block to true.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

public interface AbortJobArguments extends JobArguments {

    @Infoset
    @Nullable
    @OptionalBoolean
    Boolean getBlock();

    @Infoset
    @Nullable
    @OptionalBoolean
    @ApiArgument(description = "Instructs certain API calls to continue, even though doing to might have " +
        "consequences. For example, if true, for abortJob, alwaysRun steps will be aborted as well; for " +
        "import, existing objects will be replaced. If true, setDatabaseConfiguration will store the " +
        "configuration even if it can't be validated.")
    Boolean getForce();

    /**
     * When the abort-all operation queues an abort, it copies this value unchanged from its own
     * reason argument.
     */
    @ApiArgument(description = "User-supplied string")
    @Infoset
    @Nullable
    @OptionalString
    String getReason();


}
