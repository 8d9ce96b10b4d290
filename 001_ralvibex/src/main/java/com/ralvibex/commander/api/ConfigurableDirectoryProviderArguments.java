/*
 * Declares the settings for a configurable LDAP or Active Directory provider, together with
 * description and rename arguments. Every getter is nullable and carries an optional validator, so
 * callers may supply any subset. The settings fall into three groups: connection (URL, SSL,
 * manager account, domain), user lookup (base, filters, attribute names) and external group lookup
 * (enable flag, base, filters, attribute names). None of the getters has an ApiArgument position
 * or mode list.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.DirectoryType;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface ConfigurableDirectoryProviderArguments extends DescriptionArguments, RenameArguments {
    /**
     * The only setting validated as a name; min = 0 sets the name's lower bound to zero.
     */
    @Nullable
    @OptionalName(code = "InvalidName", min = 0)
    @ApiArgument(description = "The realm of the LDAP directory provider. This is used to create unique user names when there are multiple providers.")
    String getRealm();

    /**
     * Parsed into the DirectoryType enum and validated with that type's own Optional annotation
     * instead of a string check.
     */
    @DirectoryType.Optional
    @Nullable
    @ApiArgument(description = "Type string for a directory provider. Should be 'ldap' or 'activedirectory'.")
    DirectoryType getProviderType();

    // General LDAP/AD options
    @OptionalBoolean
    @Nullable
    @ApiArgument(description = "True means SSL is used for communication.")
    Boolean getUseSSL();

    /**
     * Validated as an optional clob, as is every other string setting here except the realm.
     */
    @OptionalClob
    @Nullable
    @ApiArgument(description = "The url of the LDAP Directory Provider server.")
    String getUrl();

    @OptionalClob
    @Nullable
    @ApiArgument(description = "The name of a user who has read-only access to the LDAP or Active Directory server. Typically a DN (distinguished name). A simple name may be used when the Active Directory server's URL is being auto-discovered via DNS.")
    String getManagerDn();

    /**
     * The credential of the account named by getManagerDn.
     */
    @OptionalClob
    @Nullable
    @ApiArgument(description = "Secret value used to identify the account for the query user.")
    String getManagerPassword();

    /**
     * According to the manager DN description, this is the alternative to an explicit URL when the
     * server is found through DNS.
     */
    @OptionalClob
    @Nullable
    @ApiArgument(description = "The domain from which the Active Directory server(s) are automatically discovered.")
    String getDomainName();

    // User searching
    @OptionalBoolean
    @Nullable
    @ApiArgument(description = "If true recursively search the subtree below the user base.")
    Boolean getUserSearchSubtree();

    @OptionalClob
    @Nullable
    @ApiArgument(description = "Used to construct the DN of the directory that contain user records.")
    String getUserBase();

    @OptionalClob
    @Nullable
    @ApiArgument(description = "RFC 2254 LDAP query to serach for a user by name.")
    String getUserSearchFilter();

    @OptionalClob
    @Nullable
    @ApiArgument(description = "The attribute in a user record that contains the user's account name.")
    String getUserNameAttribute();

    @OptionalClob
    @Nullable
    @ApiArgument(description = "The attribute in a LDAP user record that contains the user's email.")
    String getEmailAttribute();

    @OptionalClob
    @Nullable
    @ApiArgument(description = "The attribute in a user record that contains the user's full name (first and last).")
    String getFullUserNameAttribute();

    // External groups
    @OptionalBoolean
    @Nullable
    @ApiArgument(description = "Determines whether or not to enable external groups for the directory provider.")
    Boolean getEnableGroups();

    @OptionalClob
    @Nullable
    @ApiArgument(description = "String prepended to the base DN to construct the DN of the directory that contains group records.")
    String getGroupBase();

    @OptionalClob
    @Nullable
    @ApiArgument(description = "LDAP query string used in group directory to enumerate group records.")
    String getGroupSearchFilter();

    @OptionalClob
    @Nullable
    @ApiArgument(description = "The attribute in a group record that contains the name of the group.")
    String getGroupNameAttribute();

    /**
     * Per its description, this is used only when searching groups from an external provider.
     */
    @OptionalClob
    @Nullable
    @ApiArgument(description = "The attribute in a group record that contains the common name of the group. If specified, it is only used when searching for groups from an external provider. Typically used when the group name attribute is set to distinguishedName, because that field is not searchable.")
    String getCommonGroupNameAttribute();

    @OptionalClob
    @Nullable
    @ApiArgument(description = "LDAP query string for the groups directory to find groups that contain a given user as a member.")
    String getGroupMemberFilter();

    /**
     * Held as one comma-separated string, not a list, so callers must join the attribute names
     * themselves.
     */
    @OptionalClob
    @Nullable
    @ApiArgument(description = "Comma separated list of attribute names that can identify a member of a group.")
    String getGroupMemberAttributes();
}
