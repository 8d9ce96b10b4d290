/*
 * Adds the target step name, the third positional argument after the process and step names, to
 * describe a dependency between steps.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.RequiredName;

public interface ProcessDependencyArguments
        extends ProcessStepArguments {

    @RequiredName(code = "InvalidName")
    @ApiArgument(position = 3, description = "The name of the target process step.")
    String getTargetProcessStepName();
}
