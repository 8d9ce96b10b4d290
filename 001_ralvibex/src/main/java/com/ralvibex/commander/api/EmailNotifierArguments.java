/*
 * Adds a required notifier name to the inherited container-locating arguments, so that it
 * identifies one email notifier rather than all the notifiers of a container.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

public interface EmailNotifierArguments extends EmailNotifiersArguments {

    @Expand
    @NotNull
    @RequiredName
    @ApiArgument(description = "The name of the email notifier.")
    String getNotifierName();
}
