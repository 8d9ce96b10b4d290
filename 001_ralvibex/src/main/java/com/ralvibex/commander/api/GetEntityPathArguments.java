/*
 * Declares the two positional arguments of the entity-path request, an entity ID and an entity
 * type name, each marked required and expanded.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.persistence.RequiredEntityType;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredId;

import java.util.UUID;

public interface GetEntityPathArguments extends Arguments {

    @ApiArgument(position = 1, description = "Entity ID")
    @RequiredId(code = "InvalidObjectId")
    @Expand
    public UUID getEntityId();


    /**
     * Carries a type name, which the path operation resolves through the entity type registry.
     */
    @ApiArgument(position = 2, description = "Entity type")
    @RequiredEntityType
    @Expand
    public String getEntityType();
}
