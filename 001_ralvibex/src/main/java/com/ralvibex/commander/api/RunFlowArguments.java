package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.JobPriority;
import com.ralvibex.domain.RuntimeCredential;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalCollection;
import com.ralvibex.validation.OptionalMap;
import com.ralvibex.validation.OptionalName;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments for the {@link RunFlowOperation} operation.
 */

public interface RunFlowArguments
    extends FlowArguments {

    /**
     * The list of actual parameters.
     */
    @Override
    @ApiArgument(description = "The list of actual parameters.", alternatName = "actualParameter")
    @Infoset
    @Nullable
    @OptionalMap(code = "InvalidParameter")
    Map<String, String> getActualParameters();

    /**
     * Credentials to be used in the state.
     */
    @ApiArgument(description = "Credentials to be used in the state.", alternatName = "credential")
    @Infoset
    @Nullable
    @OptionalCollection(code = "InvalidCredential")
    Collection<RuntimeCredential> getCredentials();

    /**
     * The id of the flow runtime state.
     */
    @Infoset
    @Nullable
    UUID getFlowRuntimeStateId();

    /**
     * The priority of jobs launched by the workflow.
     */
    @ApiArgument(description = "The priority of jobs launched by the workflow.")
    @Infoset
    @JobPriority.Optional
    @Nullable
    JobPriority getPriority();

    /**
     * The name of the schedule.
     */
    @Expand
    @Infoset
    @Nullable
    @OptionalName
    String getScheduleName();

    /**
     * The name of the starting state.
     */
    @ApiArgument(description = "The name of the starting state.")
    @Expand
    @Infoset
    @Nullable
    @OptionalName(code = "InvalidStateName")
    String getStartingState();

    /**
     * Is schedule fired
     */
    @Infoset
    @Nullable
    @OptionalBoolean
    Boolean isScheduleFired();

}
