/*
 * Declares the argument accessor for a workflow definition name, placed at position 1 and layered
 * on the project arguments it extends, marked for expansion, name validation and infoset output.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

public interface WorkflowDefinitionArguments extends ProjectArguments {
    @ApiArgument(description = "The name of the workflow definition.", position = 1)
    @Expand
    @Infoset
    @RequiredName
    String getWorkflowDefinitionName();
}
