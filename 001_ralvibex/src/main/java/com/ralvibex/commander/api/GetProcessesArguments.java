package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments for listing processes. Which container is used depends on which of these names are
 * set.
 */
public interface GetProcessesArguments
        extends ApplicationRevisionArguments, ProjectArguments {
    @ApiArgument(description = "The name of the application, if the process is owned by an application.")
    @Nullable
    @OptionalName
    public String getApplicationName();

    /**
     * Matters only together with the component name. Both are needed to address a component scoped
     * to an application.
     */
    @ApiArgument(description = "The application name of the component, if the component is scoped to application.")
    @Nullable
    @OptionalName(code = "InvalidName")
    public String getComponentApplicationName();

    @ApiArgument(description = "The name of the component, if the process is owned by a component.")
    @Nullable
    @OptionalName
    public String getComponentName();
}
