/*
 * Extends the project arguments with the procedure name. It is required, expanded, taken as the
 * first positional argument, and reported as InvalidProcedureName when invalid.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface ProcedureArguments extends ProjectArguments {

    @NotNull
    @RequiredName(code = "InvalidProcedureName")
    @Expand
    @ApiArgument(position = 1,
            description = "Name for the procedure; must be unique within the project.")
    String getProcedureName();
}
