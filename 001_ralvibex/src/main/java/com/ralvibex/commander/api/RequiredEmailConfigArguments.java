/*
 * Declares the single required argument naming an email configuration.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface RequiredEmailConfigArguments extends Arguments {

    /**
     * Must be non-null and pass RequiredName validation.
     */
    @ApiArgument (
           description = "The email configuration name."
    )
    @NotNull
    @RequiredName
    String getConfigName();
}
