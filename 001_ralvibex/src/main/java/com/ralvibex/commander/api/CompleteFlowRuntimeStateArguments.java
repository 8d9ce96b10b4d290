/*
 * A single required argument, the UUID of the flow runtime state to complete. A missing or invalid
 * id is reported as InvalidFlowRuntimeStateId.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.RequiredId;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public interface CompleteFlowRuntimeStateArguments extends Arguments {

    @NotNull
    @RequiredId(code = "InvalidFlowRuntimeStateId")
    @ApiArgument(description = "The id of the flow runtime state to complete.")
    UUID getFlowRuntimeStateId();

}
