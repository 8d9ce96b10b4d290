/*
 * Arguments for listing state definitions, adding two optional flags on top of the workflow
 * definition arguments.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalBoolean;

import org.jetbrains.annotations.Nullable;

public interface GetStateDefinitionsArguments extends WorkflowDefinitionArguments {
    /**
     * Both flags are nullable and optional; the listing operation unboxes them with
     * `ConvertUtil.unbox` before use.
     */
    @ApiArgument(description = "True means formal parameters will also be included.")
    @Nullable
    @OptionalBoolean
    Boolean getIncludeFormalParameters();

    @ApiArgument(description = "True means only state definitions marked as startable will be included.")
    @Nullable
    @OptionalBoolean
    Boolean getStartableOnly();
}
