/*
 * Names the source and destination projects for moving jobs; both are required names that fail
 * with the InvalidProjectName code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.RequiredName;

public interface MoveJobsArguments extends Arguments {
    /**
     * Positions 0 and 1 make these the first and second positional arguments.
     */
    @ApiArgument(
        description = "Source project for jobs.",
        position = 0
    )
    @RequiredName(code = "InvalidProjectName")
    public String getSourceProject();

    @ApiArgument(
        description = "Project that will own the jobs.",
        position = 1
    )
    @RequiredName(code = "InvalidProjectName")
    public String getDestinationProject();
}
