/*
 * Adds a required schedule name to the project arguments; it is the first positional API argument,
 * marked for expansion, and is rejected with InvalidScheduleName when it fails the required-name
 * check.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface ScheduleArguments extends ProjectArguments{

    @ApiArgument(description = "Name for the schedule; must be unique among all schedules for the project.",
            position = 1)
    @RequiredName(code = "InvalidScheduleName")
    @Expand
    @NotNull String getScheduleName();
}
