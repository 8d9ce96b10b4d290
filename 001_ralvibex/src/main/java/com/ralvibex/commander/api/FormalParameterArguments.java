package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Names a formal parameter within a project. Only the parameter name is required, at position 2,
 * and an invalid one fails with InvalidFormalParameterName. The other names are optional and
 * select the object that owns the parameter: a procedure (position 1), application or component
 * process, pipeline, flow state, state definition, or workflow state. Of these, only the
 * procedure, state definition and workflow definition names are expanded, and each reports its own
 * error code.
 */
public interface FormalParameterArguments extends ProjectArguments {
    /**
     * @return name of the application
     */
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the application, if the formal parameter is on an application process.")
    String getApplicationName();

    /**
     * @return name of the component
     */
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the component, if the formal parameter is on a component process.")
    String getComponentName();

    /**
     * @return name of the flow
     */
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the flow to which the flow state belongs to.")
    String getFlowName();

    /**
     * @return name of the flow state
     */
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the flow state, if the formal parameter is on a flow state.")
    String getFlowStateName();

    /**
     * @return unique name for this parameter; used to invoke the procedure
     */
    @ApiArgument(description = "Name for this parameter; used when the procedure is invoked to specify a value for the parameter.",
            position = 2
    )
    @NotNull
    @Expand
    @RequiredName(code = "InvalidFormalParameterName")
    String getFormalParameterName();

    /**
     * @return name of the pipeline
     */
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the pipeline, if the formal parameter is on a pipeline.")
    String getPipelineName();

    /**
     * @return name of the procedure
     */
    @Nullable
    @OptionalName(code = "InvalidProcedureName")
    @ApiArgument(description = "The name of the procedure.",
            position = 1
    )
    @Expand
    String getProcedureName();

    /**
     * @return name of the process
     */
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of the process, if the formal parameter is on a process.")
    String getProcessName();

    /**
     * @return name of the state definition
     */
    @Nullable
    @ApiArgument(description = "The name of the state definition.")
    @OptionalName(code = "InvalidStateDefinitionName")
    @Expand
    String getStateDefinitionName();

    /**
     * @return name of the workflow state
     */
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of a workflow state.")
    String getStateName();

    /**
     * @return name of the workflow definition
     */
    @Nullable
    @ApiArgument(description = "The name of the workflow definition.")
    @OptionalName(code = "InvalidWorkflowDefinitionName")
    @Expand
    String getWorkflowDefinitionName();

    /**
     * @return name of the workflow
     */
    @Nullable
    @OptionalName
    @ApiArgument(description = "The name of a workflow.")
    String getWorkflowName();
}
