/*
 * Declares the optional arguments for creating or modifying a group: a migration target name, a
 * remove-all-users flag and the member list, on top of the group and rename arguments. The
 * migration and remove-all arguments are offered only in update mode.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.CrudMode;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalStringCollection;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * Operation argument interface for operation class:
 * com.ralvibex.commander.api.CreateOrModifyGroupOperation
 */
public interface CreateOrModifyGroupArguments extends GroupArguments, RenameArguments {

    /**
     * Used as the rename target when newName is null. It is rejected when creating a group.
     */
    @ApiArgument(description = "New group name to which settings will be migrated.", modes = CrudMode.UPDATE)
    @Nullable
    @OptionalName(code = "InvalidName")
    String getMigrateSettings();

    /**
     * When true, all members are cleared and getUserNames is ignored.
     */
    @ApiArgument(description = "True to remove all users from this group.", modes = CrudMode.UPDATE)
    @Nullable
    @OptionalBoolean
    Boolean getRemoveAllUsers();

    /**
     * Each name is limited to 255 characters. A non-empty list replaces the group's membership
     * exactly.
     */
    @ApiArgument(description = "List of users in the group.", alternatName = "userName")
    @Nullable
    @OptionalStringCollection(code = "NameTooLong", max = 255)
    Collection<String> getUserNames();
}
