/*
 * Declares the arguments accepted when a user is created or modified, on top of the rename and
 * user-name arguments it inherits. Each getter may return null, meaning the argument was not
 * given. Its annotations carry the documentation text, the modes it applies to and its validation
 * rule with error code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.CrudMode;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalStringCollection;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyUserArguments extends RenameArguments, UserArguments {

    /**
     * With min = 0 an empty email passes validation; the operation then stores it, clearing the
     * address.
     */
    @ApiArgument(description = "Email address of the user.")
    @Nullable
    @OptionalName(min = 0, code = "InvalidEmail")
    String getEmail();

    @ApiArgument(description = "Full name of the user.")
    @Nullable
    @OptionalName(min = 0, code = "InvalidName")
    String getFullUserName();

    @ApiArgument(description = "List of groups that this user is in.", alternatName = "groupName")
    @Nullable
    @OptionalStringCollection(max = 255, code = "NameTooLong")
    Collection<String> getGroupNames();

    /**
     * Used by the operation as the rename target when newName is null; it is rejected on creation.
     */
    @ApiArgument(description = "Migrate the user or group settings to this name.", modes = CrudMode.UPDATE)
    @Nullable
    @OptionalName(code = "InvalidName")
    String getMigrateSettings();

    @ApiArgument(description = "The users password.")
    @Nullable
    @OptionalClob
    String getPassword();

    @ApiArgument(description = "True to remove this user from all groups.", modes = CrudMode.UPDATE)
    @Nullable
    @OptionalBoolean
    Boolean getRemoveFromAllGroups();

    /**
     * Checked only when an existing user's password is being changed, to re-authenticate the
     * caller.
     */
    @ApiArgument(description = "Session user's password. Used to re-verify identity before changing user passwords in the system.", modes = CrudMode.UPDATE)
    @Nullable
    @OptionalName(code = "InvalidPassword")
    String getSessionPassword();
}
