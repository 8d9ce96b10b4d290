/*
 * Adds a required, expanded tier name at position 2, after the template name, and reports it as
 * InvalidEnvironmentTemplateTierName when missing or invalid.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface EnvironmentTemplateTierArguments extends EnvironmentTemplateArguments {
    @ApiArgument(description = "Name for the environment template tier; must be unique among all tiers for the " +
            "environment template.", position = 2)
    @Expand
    @RequiredName(code = "InvalidEnvironmentTemplateTierName")
    @NotNull
    String getEnvironmentTemplateTierName();
}
