/*
 * Adds the state name to the workflow arguments, at argument position 2. The name is required,
 * marked @Expand, and rejected with the code InvalidStateName.
 */
package com.ralvibex.commander.workflow;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

/**
 * Names a state of a workflow.
 */
public interface StateArguments extends WorkflowArguments {
    @NotNull
    @RequiredName(code = "InvalidStateName")
    @Expand
    @ApiArgument(description = "The name of the state.", position = 2)
    String getStateName();
}
