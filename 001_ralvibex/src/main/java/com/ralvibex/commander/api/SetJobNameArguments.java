/*
 * Arguments for renaming a job: the inherited job arguments plus a required new name, given first.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface SetJobNameArguments extends JobArguments
{

    @ApiArgument(description = "The new name for the job.", position = 1)
    @NotNull
    @RequiredName
    String getNewName();
}
