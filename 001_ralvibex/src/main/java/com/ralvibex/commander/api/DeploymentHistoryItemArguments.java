/*
 * Filters deployment history items within a project. Every added argument is optional and
 * nullable. The application, environment, process and snapshot names are checked as names when
 * present. latest is an optional Boolean, so it may be absent rather than true or false.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface DeploymentHistoryItemArguments extends ProjectArguments {
    @ApiArgument(description = "Application that owns the deployment history item")
    @Nullable
    @Expand
    @OptionalName
    public String getApplicationName();

    @ApiArgument(description = "The name of the environment.")
    @Nullable
    @Expand
    @OptionalName
    public String getEnvironmentName();

    @ApiArgument(description = "Return only latest deployment information")
    @Nullable
    @Expand
    @OptionalBoolean
    public Boolean getLatest();

    @ApiArgument(description = "Process that owns the deployment history item")
    @Nullable
    @Expand
    @OptionalName
    public String getProcessName();

    @ApiArgument(description = "Snapshot that owns the deployment history item")
    @Nullable
    @Expand
    @OptionalName
    public String getSnapshotName();
}
