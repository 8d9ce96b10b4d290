/*
 * Argument type for aborting a pipeline run, adding nothing to AbortFlowRuntimeArguments.
 */
package com.ralvibex.commander.api;

public interface AbortPipelineRunArguments extends AbortFlowRuntimeArguments
{
}
