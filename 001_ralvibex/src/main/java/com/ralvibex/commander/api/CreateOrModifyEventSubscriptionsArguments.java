/*
 * Declares the optional user-name and group-name collections used when event subscriptions are
 * created or modified.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalStringCollection;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyEventSubscriptionsArguments extends EventSubscriptionsArguments {

    /**
     * The list may be omitted; its strings are validated with max 255 and error code NameTooLong,
     * and the argument is also accepted as userName.
     */
    @Nullable
    @OptionalStringCollection(max = 255, code = "NameTooLong")
    @ApiArgument(
            description = "A list of names of the users who receives the notification.",
            alternatName = "userName"
    )
    Collection<String> getUserNames();

    /**
     * Validated the same way as the user names, and also accepted as groupName.
     */
    @Nullable
    @OptionalStringCollection(max = 255, code = "NameTooLong")
    @ApiArgument(
            description = "A list of names of the groups which receives the notification.",
            alternatName = "groupName"
    )
    Collection<String> getGroupNames();
}
