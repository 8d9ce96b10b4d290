/*
 * Extends the group name with an optional collection of user names to add to or remove from the
 * group. The collection is validated with max 255 under the NameTooLong code, and userName is
 * accepted as an alternate name.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalStringCollection;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface GroupMembershipArguments
    extends GroupArguments
{

    @ApiArgument(
        description = "List of users to add/remove from the group.",
        alternatName = "userName"
    )
    @Nullable
    @OptionalStringCollection(code = "NameTooLong", max = 255)
    Collection<String> getUserNames();
}
