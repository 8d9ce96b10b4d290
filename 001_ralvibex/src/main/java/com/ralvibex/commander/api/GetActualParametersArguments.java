/*
 * Argument shape shared by the actual-parameter lookups: a set of names that together point at the
 * container holding the parameters. It adds these to ApplicationRevisionArguments and
 * JobOrJobStepArguments. Every name here is nullable and marked @OptionalName, so a caller fills
 * in only those along the path to its target. For example, a procedure step takes project,
 * procedure and step names.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface GetActualParametersArguments
        extends ApplicationRevisionArguments, JobOrJobStepArguments
{
    /**
     * Given together with processName and processStepName for an application process step. Left
     * null for procedure steps, schedules and workflow objects.
     */
    @ApiArgument(
            description = "The name of the application, if the actual parameter is on an application process step."
    )
    @OptionalName
    @Nullable
    String getApplicationName();

    /**
     * Used with or without applicationName, matching component process steps both under an
     * application and directly under a project.
     */
    @ApiArgument(
            description = "The name of the component, if the actual parameter is on a component process step."
    )
    @OptionalName
    @Nullable
    String getComponentName();

    @ApiArgument(
            description = "The name of the flow to which the flow state belongs to."
    )
    @OptionalName
    @Nullable
    String getFlowName();

    @ApiArgument(
            description = "The name of the flow runtime, to which flow runtime belongs"
    )
    @OptionalName
    @Nullable
    String getFlowRuntimeName();

    @ApiArgument(
            description = "The name of the flow runtime state"
    )
    @OptionalName
    @Nullable
    String getFlowRuntimeStateName();

    @ApiArgument(
            description = "The name of the flow state, if the actual parameter is on a flow state."
    )
    @OptionalName
    @Nullable
    String getFlowStateName();

    @ApiArgument(
            description = "The name of a procedure."
    )
    @OptionalName
    @Nullable
    String getProcedureName();

    @ApiArgument(
            description = "The name of the process, if the actual parameter is on a process step."
    )
    @OptionalName
    @Nullable
    String getProcessName();

    @ApiArgument(
            description = "The name of the process step, if the actual parameter is on a process step."
    )
    @OptionalName
    @Nullable
    String getProcessStepName();

    /**
     * Declared optional here, yet each REST path of the actual-parameter operations begins with
     * it.
     */
    @ApiArgument(description = "The name of a project.")
    @OptionalName
    @Nullable
    String getProjectName();

    @ApiArgument(
            description = "The name of a schedule."
    )
    @OptionalName
    @Nullable
    String getScheduleName();

    /**
     * Taken alone with workflowDefinitionName, it selects a state definition. Adding
     * transitionDefinitionName selects a transition definition inside that state definition.
     */
    @ApiArgument(
            description = "The name of a workflow state definition."
    )
    @OptionalName
    @Nullable
    String getStateDefinitionName();

    @ApiArgument(
            description = "The name of a workflow state."
    )
    @OptionalName
    @Nullable
    String getStateName();

    /**
     * Paired with procedureName to select a procedure step.
     */
    @ApiArgument(
            description = "The name of a procedure step."
    )
    @OptionalName
    @Nullable
    String getStepName();

    @ApiArgument(
            description = "The name of a workflow transition definition."
    )
    @OptionalName
    @Nullable
    String getTransitionDefinitionName();

    @ApiArgument(
            description = "The name of a workflow transition."
    )
    @OptionalName
    @Nullable
    String getTransitionName();

    @ApiArgument(
            description = "The name of a workflow definition."
    )
    @OptionalName
    @Nullable
    String getWorkflowDefinitionName();

    @ApiArgument(
            description = "The name of a workflow."
    )
    @OptionalName
    @Nullable
    String getWorkflowName();
}
