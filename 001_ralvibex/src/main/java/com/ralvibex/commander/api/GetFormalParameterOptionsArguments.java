/*
 * Arguments for an options-script request: the inherited script arguments plus the name of the
 * parameter whose options are wanted.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface GetFormalParameterOptionsArguments extends ParameterScriptArguments {

    /**
     * The name is required, and a failed name check reports InvalidFormalParameterName.
     */
    @ApiArgument(description = "Name of the parameter for which the options are requested.")
    @Expand
    @RequiredName(code = "InvalidFormalParameterName")
    @NotNull
    String getFormalParameterName();

}
