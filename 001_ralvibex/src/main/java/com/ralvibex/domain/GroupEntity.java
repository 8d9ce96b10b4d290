package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import java.util.SortedSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A group the server stores: a local group with its members, or a provider's group it knows.
 */
public interface GroupEntity extends Group, ProtectedEntity {
    /**
     * The names of the members, for a local group.
     */
    @Infoset(name = "users", unwrap = true, childName = "userName")
    @NotNull
    SortedSet<String> getUsers();

    void addUser(@NotNull String userName);

    void removeUser(@NotNull String userName);

    void setProviderName(@Nullable String providerName);
}
