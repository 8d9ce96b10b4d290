/*
 * Extends the application arguments with one optional flag asking for the most recently used
 * environment template.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalBoolean;

import org.jetbrains.annotations.Nullable;

public interface GetEnvironmentTemplateTierMapsArguments extends GetApplicationArguments {

    /**
     * Nullable, so an omitted flag arrives as null.
     */
    @ApiArgument(description = "True to return most recently used environment template.")
    @OptionalBoolean
    @Nullable
    Boolean getOrderByEnvironmentTemplateUsage();
}
