/*
 * Declares a nullable foreground flag for delete arguments. Leaving it null keeps the described
 * default of deleting in the background.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalBoolean;

import org.jetbrains.annotations.Nullable;

public interface ForegroundArguments {
    /**
     * @return true to delete in the foreground
     */
    @ApiArgument(description = "True to delete the object in the foreground. The default is to delete the object in the background.")
    @Nullable
    @OptionalBoolean
    Boolean isForeground();
}
