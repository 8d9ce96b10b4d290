/*
 * Arguments that name an actual parameter and the object it belongs to. Procedure name, step name
 * and parameter name take positions 1, 2 and 3. The remaining owner names are optional and
 * unpositioned, each naming one possible container: a process step (with the application or
 * component it sits under), a flow state within a flow, a workflow definition with its state or
 * transition definitions, or a schedule. The value is accepted only when creating or modifying.
 * Names marked @Expand are subject to expansion before use.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ActualParameterArguments extends ProjectArguments, RenameArguments {

    /**
     * This is the only name here that is required; failures report InvalidActualParameterName.
     */
    @ApiArgument(
            description = "The name of the parameter to create/modify/delete.",
            position = 3)
    @NotNull
    @Expand
    @RequiredName(code = "InvalidActualParameterName")
    String getActualParameterName();

    /**
     * Process and process step names are given together for a process-step owner; application or
     * component name selects which kind of process holds it.
     */
    @ApiArgument(
            description = "The name of the process, if the actual parameter is on a process step.")
    @Nullable
    @OptionalName
    String getProcessName();

    @ApiArgument(
            description = "The name of the process step, if the actual parameter is on a process step.")
    @Nullable
    @OptionalName
    String getProcessStepName();

    @ApiArgument(
            description = "The name of the application, if the actual parameter is on an application process step.")
    @Nullable
    @OptionalName
    String getApplicationName();

    /**
     * Procedure and step names are optional here but positional, so a procedure step owner can be
     * given as positional arguments.
     */
    @ApiArgument(
            description = "The name of the procedure.",
            position = 1)
    @Expand
    @Nullable
    @OptionalName(code = "InvalidProcedureName")
    String getProcedureName();

    @ApiArgument(
            description = "The name of the step.",
            position = 2)
    @Expand
    @Nullable
    @OptionalName(code = "InvalidStepName")
    String getStepName();

    @ApiArgument(
            description = "The name of the component, if the actual parameter is on a component process step.")
    @Nullable
    @OptionalName
    String getComponentName();

    /**
     * The flow name scopes the flow state name given by the next argument.
     */
    @ApiArgument(
            description = "The name of the flow to which the flow state belongs to.")
    @Nullable
    @OptionalName
    String getFlowName();

    @ApiArgument(
            description = "The name of the flow state, if the formal parameter is on a flow state.")
    @Nullable
    @OptionalName
    String getFlowStateName();

    /**
     * Validated as an optional CLOB, so long text is allowed; it is accepted only in create and
     * update modes.
     */
    @ApiArgument(
            description = "The value of the actual parameter, if creating or modifying.",
            modes = {CrudMode.CREATE, CrudMode.UPDATE})
    @Nullable
    @OptionalClob
    String getValue();

    /**
     * Workflow, state and transition definition names are each expanded and each rejected with its
     * own error code when invalid.
     */
    @ApiArgument(
            description = "The name of the workflow definition.")
    @Nullable
    @Expand
    @OptionalName(code = "InvalidWorkflowDefinitionName")
    String getWorkflowDefinitionName();

    @ApiArgument(
            description = "The name of the state definition.")
    @Nullable
    @Expand
    @OptionalName(code = "InvalidStateDefinitionName")
    String getStateDefinitionName();

    @ApiArgument(
            description = "The name of the state definition.")
    @Nullable
    @Expand
    @OptionalName(code = "InvalidTransitionDefinitionName")
    String getTransitionDefinitionName();

    /**
     * Names a schedule owner; invalid values report InvalidScheduleName.
     */
    @ApiArgument(
            description = "The name of the schedule.")
    @Nullable
    @Expand
    @OptionalName(code = "InvalidScheduleName")
    String getScheduleName();
}
