/*
 * Holds a single shared group comparator; the class itself cannot be instantiated.
 */
package com.ralvibex.security;

import com.ralvibex.domain.Group;

import java.util.Comparator;

/**
 * Orders groups by name ignoring case.
 */
public final class GroupComparator {
    /**
     * Uses String.CASE_INSENSITIVE_ORDER, so "Admins" and "admins" compare equal.
     */
    public static final Comparator<Group> GROUP_COMPARATOR = Comparator.comparing(Group::getName, String.CASE_INSENSITIVE_ORDER);

    private GroupComparator() {
    }
}
