/*
 * Stores one directory provider's kind, its place in the provider order, and its connection,
 * user-search and group-search settings. The constructor fixes the name and kind. Of the settings,
 * only the position has a setter here, and every other setting starts null, so its getter returns
 * null until it is given. The remaining getters implement the DirectoryProvider contract, and only
 * the position is marked @Infoset.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A directory provider's configuration; DirectoryProviderFactory sets the settings from the
 * request's arguments of the same names.
 */
@javax.persistence.Entity(name = "DirectoryProvider")
@Table(name = "ec_directory_provider")
public class DirectoryProviderImpl extends AbstractNamedEntity implements DirectoryProviderEntity {
    public static final EntityType TYPE = Type.directoryProvider;

    /**
     * Stored by constant name, so renaming a DirectoryType constant leaves existing rows
     * unreadable.
     */
    @Enumerated(EnumType.STRING)
    private DirectoryType providerType;
    /**
     * Defaults to 0 for a new provider until setPosition is called.
     */
    @Column(name = "provider_position")
    private int position;
    @Column(length = 4000)
    private String description;
    private String realm;
    /**
     * Boolean flags use the wrapper type so an unset value stays null rather than reading as
     * false.
     */
    private Boolean useSSL;
    private String url;
    private String managerDn;
    @Column(length = 1000)
    private String managerPassword;
    private String domainName;
    private Boolean userSearchSubtree;
    private String userBase;
    private String userSearchFilter;
    private String userNameAttribute;
    private String emailAttribute;
    private String fullUserNameAttribute;
    private Boolean enableGroups;
    private String groupBase;
    private String groupSearchFilter;
    private String groupNameAttribute;
    private String commonGroupNameAttribute;
    private String groupMemberFilter;
    private String groupMemberAttributes;

    /**
     * No-argument constructor for JPA to instantiate rows when loading.
     */
    protected DirectoryProviderImpl() {
    }

    /**
     * Sets only the name, through the superclass, and the kind; all settings start null and the
     * position starts at 0.
     */
    public DirectoryProviderImpl(@NotNull String name, @NotNull DirectoryType type) {
        super(name);
        providerType = type;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @Infoset
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Plain accessors: each returns its stored field, null where the setting was never given. The
     * exception is getType, which is non-null for objects built through the public constructor.
     */
    @NotNull @Override public DirectoryType getType() { return providerType; }
    @Nullable @Override public String getDescription() { return description; }
    @Nullable @Override public String getRealm() { return realm; }
    @Nullable @Override public Boolean getUseSSL() { return useSSL; }
    @Nullable @Override public String getUrl() { return url; }
    @Nullable @Override public String getManagerDn() { return managerDn; }
    @Nullable @Override public String getManagerPassword() { return managerPassword; }
    @Nullable @Override public String getDomainName() { return domainName; }
    @Nullable @Override public Boolean getUserSearchSubtree() { return userSearchSubtree; }
    @Nullable @Override public String getUserBase() { return userBase; }
    @Nullable @Override public String getUserSearchFilter() { return userSearchFilter; }
    @Nullable @Override public String getUserNameAttribute() { return userNameAttribute; }
    @Nullable @Override public String getEmailAttribute() { return emailAttribute; }
    @Nullable @Override public String getFullUserNameAttribute() { return fullUserNameAttribute; }
    @Nullable @Override public Boolean getEnableGroups() { return enableGroups; }
    @Nullable @Override public String getGroupBase() { return groupBase; }
    @Nullable @Override public String getGroupSearchFilter() { return groupSearchFilter; }
    @Nullable @Override public String getGroupNameAttribute() { return groupNameAttribute; }
    @Nullable @Override public String getCommonGroupNameAttribute() { return commonGroupNameAttribute; }
    @Nullable @Override public String getGroupMemberFilter() { return groupMemberFilter; }
    @Nullable @Override public String getGroupMemberAttributes() { return groupMemberAttributes; }
}
