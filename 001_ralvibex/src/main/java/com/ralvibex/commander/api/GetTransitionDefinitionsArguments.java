/*
 * Arguments for listing transition definitions: the state definition arguments plus an optional
 * target state name. When that name is given, the listing is limited to transitions ending at that
 * state.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface GetTransitionDefinitionsArguments extends StateDefinitionArguments {
    @ApiArgument(description = "Limits results to transition definitions that have the specified state definition as a target.")
    @Expand
    @Nullable
    @OptionalName(code = "InvalidStateName")
    String getTargetState();
}
