/*
 * Declares the one optional argument for pipeline runtime details: a collection of flow-runtime id
 * strings, also accepted as flowRuntimeId, whose validation carries the code InvalidFlowRuntimeId.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalCollection;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface GetPipelineRuntimeDetailsArguments extends Arguments {
    @ApiArgument(description = "List of pipeline flowruntime ids of interest.", alternatName = "flowRuntimeId")
    @Nullable
    @OptionalCollection(code = "InvalidFlowRuntimeId")
    Collection<String> getFlowRuntimeIds();
}
