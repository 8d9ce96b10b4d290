/*
 * Names a step within a procedure: the step name is required, expanded, documented second and
 * reported as InvalidStepName when invalid.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

/**
 * @see ProcedureArguments
 */
public interface StepArguments extends ProcedureArguments {

    @NotNull
    @Expand
    @RequiredName(code = "InvalidStepName")
    @ApiArgument(description = "Name of the step; must be unique within the procedure.", position = 2)
    String getStepName();
}
