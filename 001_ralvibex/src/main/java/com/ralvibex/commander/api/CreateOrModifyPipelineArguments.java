/*
 * Argument interface for creating or modifying a pipeline; it adds an optional type and enabled
 * flag to the inherited description, pipeline and rename arguments, and when either is null the
 * operation leaves that field unchanged.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.PipelineType;
import com.ralvibex.validation.OptionalBoolean;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyPipelineArguments
    extends DescriptionArguments, PipelineArguments, RenameArguments {

    @ApiArgument(
        description = "Type of pipeline"
    )
    @Nullable
    @PipelineType.Optional(
        code = "InvalidPipelineType"
    )
    PipelineType getType();


    @ApiArgument(
        description = "True to enable the pipeline."
    )
    @Nullable
    @OptionalBoolean
    Boolean isEnabled();

}
