/*
 * Adds four optional string filters to the project arguments for listing schedules: application
 * name, tier map name, process name and include workflows. Each of them sets min = 0 on
 * OptionalName, unlike the name arguments in GetRetrievedArtifactsArguments, which use the
 * default.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface GetSchedulesArguments extends ProjectArguments {

    @Nullable
    @Expand
    @OptionalName(min = 0)
    @ApiArgument(description = "The name of the application that owns the process.")
    String getApplicationName();

    /**
     * The tier map name reports its own error code, InvalidTierMap.
     */
    @Nullable
    @Expand
    @OptionalName(min = 0,
        code = "InvalidTierMap")
    @ApiArgument(description = "The name of the tier map used to determine where to run the process.")
    String getTierMapName();

    @Nullable
    @Expand
    @OptionalName(min = 0)
    @ApiArgument(description = "The name of the application process.")
    String getProcessName();

    /**
     * Workflow inclusion is declared as a String and validated as a name with the InvalidName
     * code, not as a boolean.
     */
    @Nullable
    @Expand
    @OptionalName(min = 0,
        code = "InvalidName")
    @ApiArgument(description = "To include workflow related schedules")
    String getIncludeWorkflows();

}
