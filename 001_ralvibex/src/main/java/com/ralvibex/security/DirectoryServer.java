package com.ralvibex.security;

import com.ralvibex.domain.Group;
import com.ralvibex.domain.User;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.security.core.AuthenticationException;

/**
 * A directory of users and groups. A filter is a name in which '*' matches any text; an empty
 * filter matches every name.
 */
public interface DirectoryServer<U extends User, G extends Group> {
    /**
     * The provider's name, null for the server's local directory.
     */
    @Nullable
    String getName();

    /**
     * @return the user the token proves
     * @throws org.springframework.security.core.userdetails.UsernameNotFoundException when the
     *         directory has no such user
     * @throws AuthenticationException when the password is wrong
     */
    @NotNull
    U authenticate(@NotNull PasswordAuthenticationToken token) throws AuthenticationException;

    @Nullable
    U findUser(@NotNull String name);

    /**
     * @param maximum how many users at most, 0 for all
     */
    @NotNull
    Collection<U> findUsers(@NotNull String filter, int maximum);

    @Nullable
    G findGroup(@NotNull String name);

    @NotNull
    Collection<G> findAllGroups(@NotNull String filter, int maximum);

    @NotNull
    Collection<G> findGroupsForUser(@NotNull String userName);

    /**
     * The names of the group's members.
     */
    @NotNull
    Collection<String> findGroupMembers(@NotNull String groupName);
}
