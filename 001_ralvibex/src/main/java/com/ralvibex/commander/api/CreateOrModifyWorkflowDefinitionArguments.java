/*
 * Declares the arguments for creating or modifying a workflow definition, adding an optional
 * template for naming its instances.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalClob;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyWorkflowDefinitionArguments extends DescriptionArguments, RenameArguments, WorkflowDefinitionArguments {

    @ApiArgument(description = "The template used to name instances of this workflow definition.")
    @Nullable
    @OptionalClob
    String getWorkflowNameTemplate();
}
