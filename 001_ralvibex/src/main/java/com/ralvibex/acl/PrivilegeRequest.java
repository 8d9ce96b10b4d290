/*
 * Builds lists of (entity, privilege) pairs that PermissionAspect.evaluate checks in list order,
 * stopping at the first pair it refuses. The factories make an empty request, a single pair, two
 * pairs, or one privilege over many entities. add joins two requests into a new one and leaves
 * both inputs as they were.
 */
package com.ralvibex.acl;

import com.ralvibex.domain.Entity;
import com.ralvibex.util.Pair;
import com.ralvibex.util.Privilege;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The privileges an operation needs, each on one object.
 */
public final class PrivilegeRequest {
    /**
     * Every call to empty() returns this one instance; its list is unmodifiable, and evaluate
     * allows it without a single check.
     */
    private static final PrivilegeRequest EMPTY = new PrivilegeRequest(Collections.emptyList());

    @NotNull private final List<Pair<Entity, Privilege>> m_entries;

    private PrivilegeRequest(@NotNull List<Pair<Entity, Privilege>> entries) {
        m_entries = entries;
    }

    @NotNull
    public static PrivilegeRequest empty() {
        return EMPTY;
    }

    @NotNull
    public static PrivilegeRequest singleton(@NotNull Entity entity, @NotNull Privilege privilege) {
        return new PrivilegeRequest(Collections.singletonList(new Pair<>(entity, privilege)));
    }

    @NotNull
    public static PrivilegeRequest pair(@NotNull Entity first, @NotNull Privilege firstPrivilege,
                                        @NotNull Entity second, @NotNull Privilege secondPrivilege) {
        // Order is kept, so the first pair is checked before the second; when both would be
        // refused, the first is the one reported.
        return singleton(first, firstPrivilege).add(singleton(second, secondPrivilege));
    }

    @NotNull
    public static PrivilegeRequest multi(@NotNull Privilege privilege, @NotNull Entity... entities) {
        return multi(privilege, Arrays.asList(entities));
    }

    @NotNull
    public static PrivilegeRequest multi(@NotNull Privilege privilege, @NotNull Collection<? extends Entity> entities) {
        // Entities are paired in the collection's iteration order, and duplicates stay as separate
        // pairs; an empty collection gives a request with no pairs.
        List<Pair<Entity, Privilege>> entries = new ArrayList<>();
        for (Entity entity : entities) {
            entries.add(new Pair<>(entity, privilege));
        }
        return new PrivilegeRequest(entries);
    }

    /**
     * This request and the other together.
     */
    @NotNull
    public PrivilegeRequest add(@NotNull PrivilegeRequest other) {
        // A fresh list is built, so neither request changes, even when one of them wraps an
        // unmodifiable singleton or empty list.
        List<Pair<Entity, Privilege>> entries = new ArrayList<>(m_entries);
        entries.addAll(other.m_entries);
        return new PrivilegeRequest(entries);
    }

    public boolean isEmpty() {
        return m_entries.isEmpty();
    }

    @NotNull
    public List<Pair<Entity, Privilege>> getEntries() {
        return m_entries;
    }
}
