/*
 * Declares the arguments for creating or modifying an email notifier, adding to the description,
 * notifier and rename arguments it inherits. Every getter is marked nullable, so an argument that
 * was not supplied reads as null. Validation annotations bound each value, for example a limit of
 * 255 per name in the environment, group and user collections, reported with the code NameTooLong.
 * Several values are plain text that property expansion can turn into the final value.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.EventType;
import com.ralvibex.domain.NotificationType;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalStringCollection;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyEmailNotifierArguments extends DescriptionArguments, EmailNotifierArguments, RenameArguments {

    @ApiArgument(
            description = "A fixed text or text embedding property references that is evaluated into a logical TRUE or FALSE. An empty string, a \"0\" or \"false\" is interpreted as FALSE. Any other result string is interpreted as TRUE."
    )
    @Nullable
    @OptionalClob
    String getCondition();

    /**
     * With min = 0 the name check allows a zero-length value, and the text may be a property
     * reference that expands to a configuration name.
     */
    @ApiArgument(
            description = "Name for an email configuration; or a text that - through property expansion - results into such an email configuration name"
    )
    @Nullable
    @OptionalName(min = 0)
    String getConfigName();

    @ApiArgument(
            description = "A list of space-separated user names, email addresses or email aliases or a text that - through property expansion - results into such a list."
    )
    @Nullable
    @OptionalClob
    String getDestinations();

    @ApiArgument(
            description = "Name of the environments",
            alternatName = "environmentName"
    )
    @Nullable
    @OptionalStringCollection(code = "NameTooLong", max = 255)
    Collection<String> getEnvironmentNames();

    /**
     * Restricted to the EventType enumeration, and its Optional check allows it to be omitted.
     */
    @ApiArgument(
            description = "An enumeration of valid event categories recognized by the email notifiers."
    )
    @EventType.Optional
    @Nullable
    EventType getEventType();

    @ApiArgument(
            description = "String containing email formatting instructions for generating notifications."
    )
    @Nullable
    @OptionalClob
    String getFormattingTemplate();

    /**
     * Like the environment and user collections, each group name is checked against the 255 limit,
     * and alternatName gives a singular form for the argument.
     */
    @ApiArgument(
            description = "A list of names of the groups which receives the notification.",
            alternatName = "groupName"
    )
    @Nullable
    @OptionalStringCollection(code = "NameTooLong", max = 255)
    Collection<String> getGroupNames();

    /**
     * Restricted to the NotificationType enumeration, and its Optional check allows it to be
     * omitted.
     */
    @ApiArgument(
            description = "The notification type which will be stored to the ec_notificationType property"
    )
    @NotificationType.Optional
    @Nullable
    NotificationType getNotificationType();

    @ApiArgument(
            description = "A list of names of the users who receives the notification.",
            alternatName = "userName"
    )
    @Nullable
    @OptionalStringCollection(code = "NameTooLong", max = 255)
    Collection<String> getUserNames();
}
