/*
 * Adds an optional nullable force flag to flow runtime arguments, used by the abort and its
 * privilege check.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.validation.OptionalBoolean;

import org.jetbrains.annotations.Nullable;

public interface AbortFlowRuntimeArguments extends FlowRuntimeArguments {

    @ApiArgument(description = "If true running tasks are force aborted.")
    @Infoset
    @Nullable
    @OptionalBoolean
    Boolean getForce();

}
