package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalMap;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalString;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The arguments needed to create a new, or modify an existing, release.
 */
public interface CreateOrModifyReleaseArguments
    extends DescriptionArguments, ReleaseArguments, RenameArguments
{
    /**
     * {@inheritDoc}
     */
    @Override
    @ApiArgument(alternatName = "actualParameter", description = "The list of actual parameters.")
    @Infoset
    @OptionalMap(code = "InvalidParameter")
    @Nullable
    Map<String, String> getActualParameters();

    /**
     * The name of the pipeline.
     * @return can be null
     */
    @ApiArgument(description = "The name of the pipeline")
    @OptionalName(code = "InvalidPipelineName")
    @Nullable
    String getPipelineName();

    /**
     * The name of the project containing the pipeline.
     * @return can be null
     */
    @ApiArgument(
        description = "The name of the project containing specified pipeline. " +
        "If not specified, it is defaulted to the release project name."
    )
    @Expand
    @OptionalName(code = "InvalidProjectName")
    @Nullable
    String getPipelineProjectName();

    /**
     * Returns the date when this release is expected to end.
     * @return can be null
     */
    @ApiArgument(description = "The date when this release is expected to end (for example, 2006-05-15).")
    @OptionalString(pattern = "(\\d{4}-\\d{1,2}-\\d{1,2})?", message = "must be in yyyy-mm-dd format")
    @Nullable
    String getPlannedEndDate();

    /**
     * Returns the date when this release is expected to start.
     * @return can be null
     */
    @ApiArgument(description = "The date when this release is expected to begin (for example, 2006-05-15).")
    @OptionalString(pattern = "(\\d{4}-\\d{1,2}-\\d{1,2})?", message = "must be in yyyy-mm-dd format")
    @Nullable
    String getPlannedStartDate();

    /**
     * Offered only in update mode. Null means the argument was not given, which is kept distinct
     * from an explicit false. When true, the release's actual parameters, the map returned by
     * getActualParameters, are all removed.
     */
    @ApiArgument(description = "True if the task should remove all actual parameters.", modes = CrudMode.UPDATE)
    @OptionalBoolean
    @Nullable
    Boolean getClearActualParameters();
}
