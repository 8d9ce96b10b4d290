/*
 * Lists the arguments that locate where a formal parameter is attached. Apart from the project
 * arguments and the required parameter name, every locator is optional, so one interface covers
 * procedures and steps, applications, components, processes and process steps, workflow state
 * definitions, pipelines with stages and tasks, and a gate type. Which combinations make a valid
 * target is not checked here; each optional name is only validated on its own, mostly with its own
 * error code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.domain.GateType;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AttachParameterArguments extends ProjectArguments {
    /**
     * Here the application name is optional, unlike ApplicationArguments, where it is required.
     */
    @Expand
    @ApiArgument(description = "The name of the application")
    @Nullable
    @OptionalName(code = "InvalidApplicationName")
    String getApplicationName();

    @Expand
    @ApiArgument(description = "The name of the component in the application.")
    @Nullable
    @OptionalName(code = "InvalidName")
    String getComponentApplicationName();

    @Expand
    @ApiArgument(description = "The name of the component")
    @Nullable
    @OptionalName(code = "InvalidComponentName")
    String getComponentName();

    /**
     * Only the procedure name, step name and this parameter name carry positions, 1, 2 and 3 in
     * that order.
     */
    @Expand
    @ApiArgument(
            description = "Name for this parameter; used when the procedure is invoked to specify a value for the parameter.",
            position = 3)
    @NotNull
    @RequiredName(code = "InvalidFormalParameterName")
    String getFormalParameterName();

    /**
     * The gate type is checked through the validation annotation nested in GateType and reports
     * InvalidGateType.
     */
    @ApiArgument(
            description = "The type of the gate.")
    @GateType.Optional(code = "InvalidGateType")
    @Nullable
    GateType getGateType();

    @Expand
    @ApiArgument(description = "The name of the pipeline")
    @Nullable
    @OptionalName(code = "InvalidPipelineName")
    String getPipelineName();

    @Expand
    @ApiArgument(description = "The name of the procedure.", position = 1)
    @Nullable
    @OptionalName(code = "InvalidProcedureName")
    String getProcedureName();

    @Expand
    @ApiArgument(description = "The name of the process.")
    @Nullable
    @OptionalName(code = "InvalidProcessName")
    String getProcessName();

    @Expand
    @ApiArgument(description = "The name of the step in the process.")
    @Nullable
    @OptionalName(code = "InvalidProcessStepName")
    String getProcessStepName();

    @ApiArgument(description = "Name of the stage to which this task belongs to.")
    @Nullable
    @OptionalName
    @NonNls
    String getStageName();

    @Expand
    @ApiArgument(
            description = "The name of the workflow state definition, if attaching a parameter to a state definition.")
    @Nullable
    @OptionalName(code = "InvalidStateDefinitionName")
    String getStateDefinitionName();

    @Expand
    @ApiArgument(description = "The name of the step in the procedure.", position = 2)
    @Nullable
    @OptionalName(code = "InvalidStepName")
    String getStepName();

    @ApiArgument(description = "The name of the task.")
    @Nullable
    @OptionalName
    @Expand
    String getTaskName();

    @Expand
    @ApiArgument(
            description = "The name of the workflow definition, if attaching a parameter to a workflow state definition.")
    @Nullable
    @OptionalName(code = "InvalidWorkflowDefinitionName")
    String getWorkflowDefinitionName();
}
