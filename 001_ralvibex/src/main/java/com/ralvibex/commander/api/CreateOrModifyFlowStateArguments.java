/*
 * Declares the arguments for creating or modifying a flow state. It adds optional names of a sub
 * application, procedure, process, flow and project, a state type and a credential to the
 * description, flow state and rename arguments.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.FlowStateType;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyFlowStateArguments extends DescriptionArguments, FlowStateArguments, RenameArguments {
    /**
     * Each of the five sub-target names is nullable, and min = 0 accepts an empty name as well.
     */
    @Nullable
    @ApiArgument(description = "The name of the sub application.")
    @OptionalName(min = 0)
    String getSubapplication();

    @Nullable
    @ApiArgument(description = "The name of the sub procedure.")
    @OptionalName(min = 0)
    String getSubprocedure();

    @Nullable
    @ApiArgument(description = "The name of the sub process.")
    @OptionalName(min = 0)
    String getSubprocess();

    @Nullable
    @ApiArgument(description = "The name of the sub flow.")
    @OptionalName(min = 0)
    String getSubflow();

    @Nullable
    @ApiArgument(description = "The name of the project that contains the sub procedure or sub process")
    @OptionalName(min = 0)
    String getSubproject();

    /**
     * May be null; the value is checked by the FlowStateType.Optional validator.
     */
    @Nullable
    @ApiArgument(description = "The type of the flow state, defaults to task.")
    @FlowStateType.Optional
    FlowStateType getFlowStateType();

    /**
     * Unlike the flow credential, this argument lists no CRUD modes.
     */
    @ApiArgument(description = "The name of a credential to attach to this procedure.")
    @OptionalName(min = 0)
    @Expand
    @Nullable
    String getCredentialName();
}
