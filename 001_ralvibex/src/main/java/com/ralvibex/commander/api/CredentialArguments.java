/*
 * A project's argument set plus one required credential name, checked by @RequiredName under the
 * InvalidCredentialName error code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;

/**
 * Names a credential of a project.
 */
public interface CredentialArguments extends ProjectArguments {
    @ApiArgument(description = "The name of the credential.")
    @Expand
    @NotNull
    @RequiredName(code = "InvalidCredentialName")
    String getCredentialName();
}
