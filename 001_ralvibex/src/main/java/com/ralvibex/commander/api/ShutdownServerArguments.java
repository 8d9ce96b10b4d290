/*
 * Declares the two optional flags of a shutdown request, force and restart; both are nullable
 * Booleans that the shutdown operation unboxes before use.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalBoolean;

import org.jetbrains.annotations.Nullable;

public interface ShutdownServerArguments
extends Arguments {

    @ApiArgument(
        description = "If true, shutdown is forced -- the server exits without any cleanup."
    )
    @OptionalBoolean
    @Nullable
    Boolean getForce();

    @ApiArgument(
        description = "If true, the server is restarted after shutdown."
    )
    @OptionalBoolean
    @Nullable
    Boolean getRestart();
}
