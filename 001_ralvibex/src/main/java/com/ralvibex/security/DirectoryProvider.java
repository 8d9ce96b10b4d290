/*
 * Describes one directory provider as read-only getters: how to reach the server (URL, SSL,
 * manager DN and password, domain), where and how users and groups are searched, and which
 * attributes hold names, mail and membership. Every value except the type may be null.
 */
package com.ralvibex.security;

import com.ralvibex.domain.DirectoryType;
import com.ralvibex.domain.Named;
import com.ralvibex.infoset.Infoset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The configuration of an LDAP or Active Directory server that users log in through. The manager
 * password is kept encrypted.
 */
public interface DirectoryProvider extends Named {
    @Infoset(name = "providerType")
    @NotNull
    DirectoryType getType();

    @Infoset @Nullable String getDescription();

    @Infoset @Nullable String getRealm();

    @Infoset @Nullable Boolean getUseSSL();

    @Infoset @Nullable String getUrl();

    @Infoset @Nullable String getManagerDn();

    @Nullable String getManagerPassword();

    @Infoset @Nullable String getDomainName();

    @Infoset @Nullable Boolean getUserSearchSubtree();

    @Infoset @Nullable String getUserBase();

    @Infoset @Nullable String getUserSearchFilter();

    @Infoset @Nullable String getUserNameAttribute();

    @Infoset @Nullable String getEmailAttribute();

    @Infoset @Nullable String getFullUserNameAttribute();

    @Infoset @Nullable Boolean getEnableGroups();

    @Infoset @Nullable String getGroupBase();

    @Infoset @Nullable String getGroupSearchFilter();

    @Infoset @Nullable String getGroupNameAttribute();

    @Infoset @Nullable String getCommonGroupNameAttribute();

    @Infoset @Nullable String getGroupMemberFilter();

    @Infoset @Nullable String getGroupMemberAttributes();
}
