/*
 * Declares the inputs for running a pipeline: actual parameters, runtime credentials, job
 * priority, a release id and a starting stage name, all nullable and marked for the infoset.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.JobPriority;
import com.ralvibex.domain.RuntimeCredential;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalCollection;
import com.ralvibex.validation.OptionalMap;
import com.ralvibex.validation.OptionalName;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface RunPipelineArguments extends PipelineArguments
{

    /**
     * Overrides the inherited getter with API name actualParameter and invalid entries reported
     * under code InvalidParameter.
     */
    @ApiArgument(alternatName = "actualParameter", description = "The list of actual parameters.")
    @Infoset
    @OptionalMap(code = "InvalidParameter")
    @Nullable
    @Override
    Map<String, String> getActualParameters();

    /**
     * Invalid entries are reported under code InvalidCredential.
     */
    @ApiArgument(description = "Credentials to be used in the state.", alternatName = "credential")
    @Infoset
    @Nullable
    @OptionalCollection(code = "InvalidCredential")
    Collection<RuntimeCredential> getCredentials();

    /**
     * Checked as an optional job priority.
     */
    @ApiArgument(description = "The priority of jobs launched by the pipeline.")
    @Infoset
    @JobPriority.Optional
    @Nullable
    JobPriority getPriority();

    @Infoset
    @Nullable
    UUID getReleaseId();

    /**
     * Invalid stage names are reported under code InvalidStateName.
     */
    @Expand
    @ApiArgument(description = "The name of the starting stage.")
    @OptionalName(code = "InvalidStateName")
    @Nullable
    @Infoset
    String getStartingStage();
}
