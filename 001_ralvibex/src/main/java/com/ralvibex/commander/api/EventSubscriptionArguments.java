/*
 * Adds two optional, expanded recipients, a group name and a user name, to the event subscription
 * arguments. Either may be null, and neither has a position set.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

public interface EventSubscriptionArguments extends EventSubscriptionsArguments {
    @ApiArgument(description = "The name of the group which receives the notification.")
    @Expand
    @OptionalString
    @Nullable
    String getGroupName();

    @ApiArgument(description = "The names of the user who receives the notification.")
    @Expand
    @OptionalString
    @Nullable
    String getUserName();
}
