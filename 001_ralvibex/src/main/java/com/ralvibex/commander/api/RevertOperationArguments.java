package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.RequiredId;
import com.ralvibex.validation.RequiredNumber;
import com.ralvibex.validation.RequiredString;

import java.util.UUID;

/**
 * Arguments for the {@link RevertOperation} operation.
 */

public interface RevertOperationArguments
    extends Arguments {

    /**
     * Object id
     */
    @ApiArgument(description = "Object id")
    @RequiredId
    UUID getObjectId();

    /**
     * Object type
     */
    @ApiArgument(description = "Object type")
    @RequiredString
    String getObjectType();

    /**
     * Revision number
     */
    @ApiArgument(description = "Revision number")
    @RequiredNumber
    Integer getRevisionNumber();
}
