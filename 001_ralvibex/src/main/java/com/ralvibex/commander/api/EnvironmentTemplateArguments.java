/*
 * Adds a required, expanded environment template name at position 1 to the project arguments,
 * reported as InvalidEnvironmentTemplateName when missing or invalid.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface EnvironmentTemplateArguments extends ProjectArguments {
    @ApiArgument(description = "The name of the environment template.", position = 1)
    @Expand
    @RequiredName(code = "InvalidEnvironmentTemplateName")
    @NotNull
    String getEnvironmentTemplateName();
}
