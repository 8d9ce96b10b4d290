/*
 * Argument shape for reading one actual parameter: the optional container-locating names of the
 * plural variant plus a required parameter name at position 0.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.CrudMode;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface GetActualParameterArguments
        extends GetActualParametersArguments
{
    @ApiArgument(
            description = "The name of the parameter",
            modes = {CrudMode.READ},
            position = 0
    )
    @RequiredName
    @NotNull
    String getActualParameterName();
}
