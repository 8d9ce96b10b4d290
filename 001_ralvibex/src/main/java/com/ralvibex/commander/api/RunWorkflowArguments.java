/*
 * Declares the arguments for running a workflow, extending the workflow definition arguments with
 * runtime inputs such as actual parameters, credentials, priority, starting state and schedule
 * details. Every getter is Infoset-annotated and nullable, so callers must handle absent values,
 * and only some carry API documentation and optional-value validation with their own error codes.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.WorkflowFailureCallback;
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

public interface RunWorkflowArguments extends WorkflowDefinitionArguments
{
    /**
     * Redeclared from the parent interface to attach API documentation, the singular alternate
     * name and an optional-map check that reports InvalidParameter.
     */
    @Override
    @ApiArgument(description = "The list of actual parameters.", alternatName = "actualParameter")
    @Infoset
    @Nullable
    @OptionalMap(code = "InvalidParameter")
    Map<String, String> getActualParameters();

    @ApiArgument(description = "Credentials to be used in the state.", alternatName = "credential")
    @Infoset
    @Nullable
    @OptionalCollection(code = "InvalidCredential")
    Collection<RuntimeCredential> getCredentials();

    @Infoset
    @Nullable
    UUID getCurrentAction();

    @Infoset
    @Nullable
    UUID getFlowRuntimeStateId();

    @ApiArgument(description = "The priority of jobs launched by the workflow.")
    @Infoset
    @JobPriority.Optional
    @Nullable
    JobPriority getPriority();

    /**
     * Marked for expansion like the starting state, but it has no ApiArgument annotation, unlike
     * getStartingState.
     */
    @Expand
    @Infoset
    @Nullable
    @OptionalName
    String getScheduleName();

    @ApiArgument(description = "The name of the starting state.")
    @Expand
    @Infoset
    @Nullable
    @OptionalName(code = "InvalidStateName")
    String getStartingState();

    @Infoset
    @Nullable
    String getStateName();

    @Infoset
    @Nullable
    WorkflowFailureCallback getWorkflowFailureCallback();

    @Infoset
    @Nullable
    String getWorkflowName();

    @Infoset
    @Nullable
    String getWorkflowProjectName();

	/**
	 * A boxed Boolean, so null, true and false are three distinct values a caller may see.
	 */
	@Infoset
	@Nullable
	@OptionalBoolean
	Boolean isScheduleFired();
}
