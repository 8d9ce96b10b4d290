/*
 * Adds to the directory provider arguments the optional name of the provider that the moved one
 * should precede.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface MoveDirectoryProviderArguments extends DirectoryProviderArguments {
    /**
     * min = 0 lets the name be empty; MoveDirectoryProviderOperation treats empty or null as move
     * to the end.
     */
    @ApiArgument(description = "Used when reordering the directory providers: the provider " +
            "is moved to a position just before this provider. Blank means move the provider to the end of " +
            "the provider list.")
    @OptionalName(code = "InvalidProviderName", min = 0)
    @Expand
    @Nullable
    public String getBeforeProviderName();
}
