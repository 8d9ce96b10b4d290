/*
 * Declares the optional name arguments that identify the entity whose formal parameters are
 * requested, added to the application revision and project arguments it inherits. Each getter is
 * marked @Nullable and validated with @OptionalName, so a caller may supply any subset of them.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

/**
 * Mixes in the application revision and project arguments, so the names declared here are used
 * alongside those inherited ones.
 */
public interface GetFormalParametersArguments extends ApplicationRevisionArguments, ProjectArguments {
    @ApiArgument(description = "The name of an application.")
    @Expand
    @Nullable
    @OptionalName
    String getApplicationName();

    @ApiArgument(description = "The name of a component.")
    @Expand
    @Nullable
    @OptionalName
    String getComponentName();

    @ApiArgument(description = "The name of a flow.")
    @Expand
    @Nullable
    @OptionalName
    String getFlowName();

    @ApiArgument(description = "The name of a flow state.")
    @Expand
    @Nullable
    @OptionalName
    String getFlowStateName();

    @ApiArgument(description = "The name of a pipeline.")
    @Expand
    @Nullable
    @OptionalName
    String getPipelineName();

    @ApiArgument(description = "The name of a procedure.")
    @Expand
    @Nullable
    @OptionalName
    String getProcedureName();

    @ApiArgument(description = "The name of a process.")
    @Expand
    @Nullable
    @OptionalName
    String getProcessName();

    @ApiArgument(description = "The name of a schedule.")
    @Expand
    @Nullable
    @OptionalName
    String getScheduleName();

    @ApiArgument(description = "The name of a workflow state definition.")
    @Expand
    @Nullable
    @OptionalName
    String getStateDefinitionName();

    @ApiArgument(description = "The name of a workflow state.")
    @Nullable
    @OptionalName
    String getStateName();

    @ApiArgument(description = "The name of a procedure step.")
    @Expand
    @Nullable
    @OptionalName
    String getStepName();

    @ApiArgument(description = "The name of a workflow definition.")
    @Expand
    @Nullable
    @OptionalName
    String getWorkflowDefinitionName();

    @ApiArgument(description = "The name of a workflow.")
    @Nullable
    @OptionalName
    String getWorkflowName();
}
