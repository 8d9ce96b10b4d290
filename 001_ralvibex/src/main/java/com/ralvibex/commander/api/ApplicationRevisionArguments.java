/*
 * Declares an optional revision id of a versioned application entity. A supplied value must pass
 * id validation, reporting InvalidObjectId.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalId;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface ApplicationRevisionArguments {
    @ApiArgument(description = "Revisionid of the versioned object")
    @Nullable
    @OptionalId(code = "InvalidObjectId")
    UUID getApplicationEntityRevisionId();
}
