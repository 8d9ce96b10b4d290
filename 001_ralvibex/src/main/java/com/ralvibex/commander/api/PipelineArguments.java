/*
 * Extends the project arguments with the pipeline name. It is required, expanded, part of the
 * infoset, taken as the first positional argument, and reported as InvalidPipelineName when
 * invalid.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface PipelineArguments extends ProjectArguments {
    @NotNull
    @Infoset
    @RequiredName(code = "InvalidPipelineName")
    @Expand
    @ApiArgument(description = "The name of the pipeline", position = 1)
    String getPipelineName();
}
