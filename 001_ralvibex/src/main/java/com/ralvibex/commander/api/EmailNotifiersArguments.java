/*
 * Declares the optional arguments that locate the container whose email notifiers are addressed.
 * They span projects with procedures and steps, applications and components with processes and
 * process steps, workflow definitions and workflows with their states, pipelines with stages,
 * tasks and gates, and jobs with job steps. Every getter is nullable, and the validation
 * annotations check only the form of each value. Which combination names a real container is left
 * to the operations that use these arguments.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.GateType;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalId;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalNameOrId;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface EmailNotifiersArguments extends Arguments {

    @Expand
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the application which is related to the target email container (Process/ProcessStep)")
    String getApplicationName();

    @Expand
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the component which is related to the target email container (Process/ProcessStep)")
    String getComponentName();

    @Expand
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the flow container of the email notifier.")
    String getFlowName();

    @Expand
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the flow container of the email notifier.")
    String getFlowStateName();

    /**
     * Gate type is an enum, and an unrecognised value is rejected with the code InvalidGateType.
     */
    @Nullable
    @GateType.Optional(code = "InvalidGateType")
    @ApiArgument(description = "The type of the gate.")
    GateType getGateType();

    /**
     * Unlike the other locators, the job may be given as either its primary key or its name, so it
     * is a String.
     */
    @Nullable
    @OptionalNameOrId
    @ApiArgument(description = "The primary key or name of the job container of the email notifier.")
    String getJobId();

    @Nullable
    @OptionalId
    @ApiArgument(description = "The primary key of the job-step container of the email notifier.")
    UUID getJobStepId();

    @Expand
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the pipeline container of the email notifier.")
    String getPipelineName();

    @Expand
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the procedure container of the email notifier.")
    String getProcedureName();

    @Expand
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the process container of the email notifier)")
    String getProcessName();

    @Expand
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the process step container of the email notifier)")
    String getProcessStepName();

    @Override
    @Expand
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the project container of the email notifier.")
    String getProjectName();

    @Expand
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the stage container of the email notifier.")
    String getStageName();

    /**
     * Definition-level names, such as state definition and workflow definition, are separate from
     * the runtime state and workflow names below.
     */
    @Expand
    @Nullable
    @OptionalName
    @ApiArgument(description = "the name of the state definition container of the email notifier.")
    String getStateDefinitionName();

    @Expand
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the state container of the email notifier.")
    String getStateName();

    @Expand
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the step container of the email notifier.")
    String getStepName();

    @Expand
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the task container of the email notifier.")
    String getTaskName();

    @Expand
    @Nullable
    @OptionalName
    @ApiArgument(description = "the name of the workflow definition container of the email notifier.")
    String getWorkflowDefinitionName();

    @Expand
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the workflow container of the email notifier.")
    String getWorkflowName();
}
