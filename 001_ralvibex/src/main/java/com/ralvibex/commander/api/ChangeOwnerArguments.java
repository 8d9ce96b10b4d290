/*
 * Adds to the ACL arguments one optional name, the new owner, which may be null when the caller
 * leaves it out.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

/**
 * Names an object and its new owner.
 */
public interface ChangeOwnerArguments extends AclArguments {
    @ApiArgument(description = "The user who is to own the object; the calling user when not given.")
    @Nullable
    @OptionalName
    String getNewOwnerName();
}
