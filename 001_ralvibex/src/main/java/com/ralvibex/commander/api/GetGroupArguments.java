/*
 * Arguments for fetching one group: the group arguments plus an optional directory provider name,
 * which may be null.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface GetGroupArguments extends GroupArguments
{
    @ApiArgument(description = "The name of the provider from which to get the group.")
    @Infoset
    @Nullable
    @OptionalName
    String getProviderName();
}
