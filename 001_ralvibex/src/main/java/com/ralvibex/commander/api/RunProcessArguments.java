/*
 * Declares the arguments for running an application process on top of ProjectArguments. The
 * application name and the process name are required and take API positions 1 and 2; every other
 * getter is @Nullable. The optional getters cover environment templates, snapshots, tier maps and
 * tier resource counts. Annotations on each getter supply its validation code, expansion, infoset
 * inclusion and API description.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.JobFailureCallback;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.domain.JobPriority;
import com.ralvibex.domain.RuntimeCredential;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalCollection;
import com.ralvibex.validation.OptionalMap;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalString;
import com.ralvibex.validation.RequiredName;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RunProcessArguments extends ProjectArguments {
    /**
     * Overrides the ProjectArguments getter to attach the InvalidParameter code and a
     * process-specific description.
     */
    @Override
    @Nullable
    @OptionalMap(code = "InvalidParameter")
    @Infoset
    @ApiArgument(description = "Parameters passed as arguments to the process.", alternatName = "actualParameter")
    Map<String, String> getActualParameters();

    @NotNull
    @RequiredName
    @Expand
    @ApiArgument(description = "The name of the application that owns the process.", position = 1)
    String getApplicationName();

    /**
     * Validation failures report InvalidCredential; the API also accepts the name credential.
     */
    @Nullable
    @OptionalCollection(code = "InvalidCredential")
    @Infoset
    @ApiArgument(description = "Credentials to be used in the job.", alternatName = "credential")
    Collection<RuntimeCredential> getCredentials();

    @Nullable
    @OptionalName(code = "InvalidName")
    @Expand
    @Infoset
    @ApiArgument(description = "The project that will own the job.")
    String getDestinationProject();

    @Nullable
    @OptionalString
    @ApiArgument(description ="Environment name to create from template.")
    String getEnvironmentName();

    @Nullable
    @OptionalString
    @ApiArgument(description ="Environment template name.")
    String getEnvironmentTemplateName();

    @Nullable
    @OptionalString
    @ApiArgument(description ="Environment template tier map name.")
    String getEnvironmentTemplateTierMapName();

    @Nullable
    @Infoset
    UUID getFlowRuntimeStateId();

    /**
     * Unlike the other optional arguments here, this getter carries no validation, infoset or API
     * annotation.
     */
    @Nullable
    JobFailureCallback getJobFailureCallback();

    @Nullable
    @Infoset
    @ApiArgument(description = "The priority of the job.")
    @JobPriority.Optional
    JobPriority getPriority();

    @RequiredName
    @Expand
    @ApiArgument(description = "The name of the application process.", position = 2)
    String getProcessName();

    @Nullable
    @OptionalName
    @Expand
    @Infoset
    @ApiArgument(description = "Name for the schedule; must be unique among all schedules for the project.")
    String getScheduleName();

    @Nullable
    @OptionalName
    @Expand
    @Infoset
    @ApiArgument(description = "Name for the snapshot.")
    String getSnapshotName();

    /**
     * Validation failures report InvalidTierMap, and the name is not expanded.
     */
    @Nullable
    @OptionalName(code = "InvalidTierMap")
    @Infoset
    @ApiArgument(description = "The name of the tier map used to determine where to run the process.")
    String getTierMapName();

    /**
     * Counts are held as string values keyed per resource template tier; the API also accepts
     * tierResourceCount, and failures report InvalidTierResourceCount.
     */
    @Nullable
    @OptionalMap(code = "InvalidTierResourceCount")
    @ApiArgument(description = "Resource count per resource template tier", alternatName = "tierResourceCount")
    Map<String, String> getTierResourceCounts();

    @Nullable
    @OptionalBoolean
    @Infoset
    Boolean isScheduleFired();

    /**
     * A Boolean wrapper, so null means the caller did not ask for validation either way.
     */
    @Nullable
    @OptionalBoolean
    @ApiArgument(description = "Validate the process and environment.")
    Boolean isValidate();

    /**
     * The documented default is false when the caller leaves this null.
     */
    @Nullable
    @ApiArgument(description = "True to keep environment on error (default is false)")
    @OptionalBoolean
    Boolean isKeepOnError();

}
