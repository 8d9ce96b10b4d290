/*
 * Holds a user name, a set of group names and an authenticated flag, all fixed when the object is
 * built. The groups are copied into a sorted read-only set, so later changes to the caller's
 * collection do not reach it.
 */
package com.ralvibex.session;

import com.ralvibex.domain.Authentication;

import java.util.Collection;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

/**
 * A user and its groups, as a session acts for them.
 */
public final class SessionAuthentication implements Authentication {
    @NotNull private final String m_userName;
    @NotNull private final SortedSet<String> m_groups;
    private final boolean m_authenticated;

    public SessionAuthentication(@NotNull String userName, @NotNull Collection<String> groups, boolean authenticated) {
        m_userName = userName;
        // The TreeSet drops repeated names and sorts the rest; for example, groups [b, a, a]
        // become [a, b].
        m_groups = Collections.unmodifiableSortedSet(new TreeSet<>(groups));
        m_authenticated = authenticated;
    }

    @NotNull
    @Override
    public String getUserName() {
        return m_userName;
    }

    @Override
    public boolean isAuthenticated() {
        return m_authenticated;
    }

    @NotNull
    @Override
    public SortedSet<String> getGroups() {
        return m_groups;
    }

    @Override
    public String toString() {
        // Appends the set's text form to the name; for example, user "u" with groups a and b gives
        // "u[a, b]".
        return m_userName + m_groups;
    }
}
