/*
 * Arguments for installing a plugin: the change-history import arguments plus a required plugin
 * locator and an optional force flag.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.export.ImportChangeHistoryArguments;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.RequiredString;

import org.jetbrains.annotations.Nullable;

public interface InstallPluginArguments
    extends ImportChangeHistoryArguments {

    @ApiArgument(description = "A locator (local file path or network url) for the plugin to install")
    @RequiredString
    String getUrl();

    /**
     * Nullable, so callers must treat a missing value as unset rather than false.
     */
    @ApiArgument(description = "If true, install should ignore a preexisting plugin.")
    @Nullable
    @OptionalBoolean
    Boolean getForce();
}
