/*
 * Names a state definition within a workflow definition; the name is required, expanded,
 * documented second and checked with the required-name default error code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface StateDefinitionArguments extends WorkflowDefinitionArguments {

    @NotNull
    @Expand
    @RequiredName
    @ApiArgument(description = "The name used for the state definition", position = 2)
    String getStateDefinitionName();
}
