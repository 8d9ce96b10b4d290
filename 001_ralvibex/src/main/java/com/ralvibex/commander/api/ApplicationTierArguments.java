/*
 * Extends the application arguments with a required tier name at position 2. Its description says
 * the name must be unique within the application.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface ApplicationTierArguments extends ApplicationArguments {
    @Expand
    @ApiArgument(description = "Name of the tier; must be unique within the application.", position = 2)
    @NotNull
    @RequiredName(code = "InvalidApplicationTierName")
    String getApplicationTierName();
}
