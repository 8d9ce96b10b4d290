/*
 * Extends the process arguments with a required step name, taken as the second positional
 * argument.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.RequiredName;

public interface ProcessStepArguments
        extends ProcessArguments {

    @RequiredName
    @ApiArgument(position = 2, description = "The name of the process step.")
    String getProcessStepName();
}
