package com.ralvibex.domain;

import java.util.SortedSet;

import org.jetbrains.annotations.NotNull;

/**
 * Who a session acts for: a user and the groups it belongs to.
 */
public interface Authentication {
    @NotNull
    String getUserName();

    boolean isAuthenticated();

    @NotNull
    SortedSet<String> getGroups();
}
