/*
 * Declares the arguments for one access control entry: the principal, identified by type and name
 * as the first two positional arguments, both required, plus four optional privilege levels. Each
 * privilege is accepted only in create and update modes, and a null getter result means that
 * argument was not supplied.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.Access;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.util.CrudMode;
import com.ralvibex.validation.RequiredName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AclEntryArguments extends AclArguments {
    @ApiArgument(
            description = "Type of principal for this access control entry (user or group).",
            position = 0)
    @NotNull
    @PrincipalType.Required
    PrincipalType getPrincipalType();

    /**
     * A missing or invalid name fails validation with the InvalidPrincipalName code.
     */
    @ApiArgument(
            description = "Name of the user or group for this access control entry.",
            position = 1)
    @NotNull
    @RequiredName(code = "InvalidPrincipalName")
    String getPrincipalName();

    /**
     * The four privilege getters share this shape: optional Access values limited to create and
     * update modes.
     */
    @Access.Optional
    @ApiArgument(
            modes = {CrudMode.CREATE, CrudMode.UPDATE},
            description = "Determines whether the principal can modify access control for the object.")
    @Nullable
    Access getChangePermissionsPrivilege();

    @Access.Optional
    @ApiArgument(
            modes = {CrudMode.CREATE, CrudMode.UPDATE},
            description = "Determines whether the principal can examine the contents of the object")
    @Nullable
    Access getReadPrivilege();

    @Access.Optional
    @ApiArgument(
            modes = {CrudMode.CREATE, CrudMode.UPDATE},
            description = "Determines whether the principal can change the contents of the object.")
    @Nullable
    Access getModifyPrivilege();

    @Access.Optional
    @ApiArgument(
            modes = {CrudMode.CREATE, CrudMode.UPDATE},
            description = "Determines whether the principal can invoke this object as part of a job; this privilege is only relevant for a few objects such as procedures and procedure steps.")
    @Nullable
    Access getExecutePrivilege();
}
