/*
 * Declares the three positional arguments that pick out one revision of one entity: its id, its
 * type name and its revision number, each expanded and validated as required.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.persistence.RequiredEntityType;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredId;
import com.ralvibex.validation.RequiredNumber;

import java.util.UUID;

public interface EntityChangeDetailsArguments extends Arguments {
    @ApiArgument(description = "Entity ID", position = 1)
    @Expand
    @RequiredId(code = "InvalidObjectId")
    UUID getEntityId();

    @ApiArgument(description = "Entity type", position = 2)
    @Expand
    @RequiredEntityType
    String getEntityType();

    /**
     * Revision numbers below 1 fail validation, so the first revision is 1.
     */
    @ApiArgument(description = "Revision number", position = 3)
    @Expand
    @RequiredNumber(min = 1)
    Integer getRevisionNumber();
}
