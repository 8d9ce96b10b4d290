/*
 * Declares the optional arguments for creating or modifying a job, on top of JobArguments. Each
 * getter carries its API documentation, the CRUD modes it applies to and its validation
 * annotations. All getters except status are limited to create mode.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyJobArguments
    extends JobArguments
{
    /**
     * Only this name check names the InvalidName error code; the other name getters use the
     * annotation's default.
     */
    @ApiArgument(
            description = "The project that will own the job. ",
            modes = {CrudMode.CREATE})
    @Expand
    @Infoset
    @Nullable
    @OptionalName(code = "InvalidName")
    String getDestinationProject();

    @ApiArgument(
            description = "Template used to determine the default name of jobs launched from a procedure.",
            modes = {CrudMode.CREATE})
    @Nullable
    @OptionalClob
    String getJobNameTemplate();

    @ApiArgument(
            description = "The name of the procedure that should 'own' the job step. If not specified, " +
                          "myStep.procedure is used.",
            modes = {CrudMode.CREATE})
    @Expand
    @Nullable
    @OptionalName
    String getProcedureName();

    @ApiArgument(
            description = "The name of the project is destinationProject is not specified.",
            modes = {CrudMode.CREATE})
    @Expand
    @Nullable
    @OptionalName
    String getProjectName();

    /**
     * Unlike the other getters, this one lists no modes, and its value is checked against
     * JobStatus's own Optional constraint.
     */
    @ApiArgument(description = "The starting status for the job.")
    @JobStatus.Optional
    @Nullable
    JobStatus getStatus();
}
