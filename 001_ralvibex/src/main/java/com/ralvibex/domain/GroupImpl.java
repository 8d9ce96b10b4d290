/*
 * Persists a group with its optional provider name and a naturally sorted set of member names,
 * kept in its own collection table and loaded together with the group. A null provider makes the
 * group mutable. addUser and removeUser change the set directly without checking that flag.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.persistence.EntityType;

import java.util.SortedSet;
import java.util.TreeSet;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.FetchType;
import javax.persistence.Table;

import org.hibernate.annotations.SortNatural;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A local group and its members' names, or a directory provider's group: stored once known, else
 * a transient record of what the provider said.
 */
@javax.persistence.Entity(name = "Group")
@Table(name = "ec_group")
public class GroupImpl extends AbstractNamedEntity implements GroupEntity {
    public static final EntityType TYPE = Type.group;

    private String providerName;
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "ec_group_user")
    @Column(name = "user_name")
    @SortNatural
    private SortedSet<String> users = new TreeSet<>();

    protected GroupImpl() {
    }

    public GroupImpl(@NotNull String name, @Nullable String providerName) {
        super(name);
        this.providerName = providerName;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @Nullable
    @Override
    public String getProviderName() {
        return providerName;
    }

    @Override
    public void setProviderName(@Nullable String providerName) {
        this.providerName = providerName;
    }

    @Override
    public boolean isMutable() {
        // The group is mutable exactly when it has no provider, so setProviderName(null) turns a
        // provider's group into a local one.
        return providerName == null;
    }

    @NotNull
    @Override
    public SortedSet<String> getUsers() {
        return users;
    }

    @Override
    public void addUser(@NotNull String userName) {
        users.add(userName);
    }

    @Override
    public void removeUser(@NotNull String userName) {
        users.remove(userName);
    }
}
