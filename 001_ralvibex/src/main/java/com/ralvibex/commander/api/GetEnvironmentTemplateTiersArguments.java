/*
 * Declares the arguments for listing an environment template's tiers, adding an optional flag that
 * requests each tier's resource template.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalBoolean;

import org.jetbrains.annotations.Nullable;

public interface GetEnvironmentTemplateTiersArguments
        extends  EnvironmentTemplateArguments {

    @ApiArgument(
        description = "True to include resource template details."
    )
    @Nullable
    @OptionalBoolean
    Boolean isIncludeTemplateDetails();
}
