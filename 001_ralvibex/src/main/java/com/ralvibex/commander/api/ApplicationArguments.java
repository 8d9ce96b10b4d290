/*
 * Declares the application name argument, adding it to the project arguments. It is never null and
 * is checked as a required name, reporting InvalidApplicationName.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface ApplicationArguments extends ProjectArguments {
    @Expand
    @ApiArgument(description = "The name of the application", position = 1)
    @NotNull
    @RequiredName(code = "InvalidApplicationName")
    String getApplicationName();
}
