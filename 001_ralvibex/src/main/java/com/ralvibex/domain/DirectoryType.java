package com.ralvibex.domain;

import com.ralvibex.security.ConfigurableDirectoryServer;
import com.ralvibex.security.ldap.LdapDirectoryServer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The kinds of directory provider, each with the settings a provider of its kind gets by default.
 * An Active Directory provider may name its domain instead of a URL; its servers are then found
 * through DNS.
 */
public enum DirectoryType {
    ldap(Map.of("userSearchFilter", "(uid={0})", "userNameAttribute", "uid", "emailAttribute", "mail",
            "fullUserNameAttribute", "cn", "groupSearchFilter", "(objectClass=groupOfNames)",
            "groupNameAttribute", "cn", "groupMemberFilter", "(member={0})", "groupMemberAttributes", "member",
            "userSearchSubtree", "true")),
    activedirectory(Map.of("userSearchFilter", "(sAMAccountName={0})", "userNameAttribute", "sAMAccountName",
            "emailAttribute", "mail", "fullUserNameAttribute", "displayName", "groupSearchFilter",
            "(objectClass=group)", "groupNameAttribute", "cn", "groupMemberFilter", "(member={0})",
            "groupMemberAttributes", "member", "userSearchSubtree", "true"));

    @NotNull private final Map<String, String> m_defaults;

    DirectoryType(@NotNull Map<String, String> defaults) {
        m_defaults = defaults;
    }

    /**
     * The default values of settings, by the name of the setting.
     */
    @NotNull
    public Map<String, String> getDefaults() {
        return m_defaults;
    }

    /**
     * A directory server of this kind, to be configured.
     */
    @NotNull
    public ConfigurableDirectoryServer<?, ?> newInstance(@NotNull String name) {
        return new LdapDirectoryServer(name, this);
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
    }
}
