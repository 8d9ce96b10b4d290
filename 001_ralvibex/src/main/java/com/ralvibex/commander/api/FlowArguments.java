package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

/**
 * Names a flow within a project. The flow name is required, takes position 1 and is expanded.
 */
public interface FlowArguments extends ProjectArguments {
    /**
     * @return name for this flow; same as name used to create the flow
     */
    @ApiArgument(description = "Name for the flow; must be unique within the project.",
            position = 1
    )
    @NotNull
    @Expand
    @RequiredName
    String getFlowName();
}
