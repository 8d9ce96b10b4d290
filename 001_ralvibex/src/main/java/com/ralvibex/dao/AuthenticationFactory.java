/*
 * Builds each authentication as a SessionAuthentication from a user name, the names of its groups
 * and whether it was authenticated. Callers that hold Group objects use create, which turns them
 * into names and passes them on to createWithGroupNames.
 */
package com.ralvibex.dao;

import com.ralvibex.domain.Authentication;
import com.ralvibex.domain.Group;
import com.ralvibex.session.SessionAuthentication;

import java.util.Collection;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the authentications sessions act for.
 */
public class AuthenticationFactory {
    @NotNull
    public Authentication create(@NotNull String userName, @NotNull Collection<? extends Group> groups,
                                 boolean authenticated) {
        // The names are collected in the collection's iteration order, and duplicate names are
        // kept.
        return createWithGroupNames(userName, groups.stream().map(Group::getName).collect(Collectors.toList()), authenticated);
    }

    @NotNull
    public Authentication createWithGroupNames(@NotNull String userName, @NotNull Collection<String> groupNames,
                                               boolean authenticated) {
        return new SessionAuthentication(userName, groupNames, authenticated);
    }
}
