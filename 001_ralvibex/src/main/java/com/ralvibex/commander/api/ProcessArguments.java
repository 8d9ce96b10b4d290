/*
 * Identifies a process in a project. The process name is required and is the first positional
 * argument. Optional application or component names give the process's owner when it has one. The
 * component application name scopes that component to an application instead of the project.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.Nullable;

public interface ProcessArguments
        extends ProjectArguments {

    @Nullable
    @OptionalName
    @Expand
    @ApiArgument(description = "The name of the application, if the process is owned by an application.")
    String getApplicationName();

    /**
     * Unlike the other names this one is not expanded, and a bad value reports the general
     * InvalidName code.
     */
    @Nullable
    @OptionalName(code = "InvalidName")
    @ApiArgument(description = "If specified, the component is scoped to this application not the project.")
    String getComponentApplicationName();

    @Nullable
    @OptionalName
    @Expand
    @ApiArgument(description = "The name of the component, if the process is owned by a component.")
    String getComponentName();

    @RequiredName
    @Expand
    @ApiArgument(position = 1, description = "The name of the process.")
    String getProcessName();
}
