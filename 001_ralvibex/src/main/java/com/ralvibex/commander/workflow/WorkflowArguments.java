/*
 * Adds the workflow name to the project arguments, at argument position 1. The name is required,
 * marked @Expand, and fails validation with the code InvalidWorkflowName.
 */
package com.ralvibex.commander.workflow;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

/**
 * Names a workflow within its project.
 */
public interface WorkflowArguments extends ProjectArguments {
    @NotNull
    @RequiredName(code = "InvalidWorkflowName")
    @Expand
    @ApiArgument(description = "The name of the workflow.", position = 1)
    String getWorkflowName();
}
