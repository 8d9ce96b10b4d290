package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.workflow.WorkflowArguments;
import com.ralvibex.validation.OptionalBoolean;

import org.jetbrains.annotations.Nullable;

/**
 * @noinspection AbstractClassNeverImplemented
 */
public interface DeleteWorkflowArguments extends WorkflowArguments {

    /*------------------------------------------------------------
     * INSTANCE PROPERTIES
     *------------------------------------------------------------*/

    @ApiArgument(description = "True to delete processes associated with the workflow.")
    @Nullable
    @OptionalBoolean
    Boolean getDeleteProcesses();
}
