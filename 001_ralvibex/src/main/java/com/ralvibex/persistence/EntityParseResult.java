/*
 * Collects entity specifiers in the order they are added and answers lookups over them.
 * getSpecifiers() returns the live list, while the filtered and mapped results are fresh lists.
 */
package com.ralvibex.persistence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * The entities a request's arguments name, one specifier per type whose locator is present.
 */
public class EntityParseResult {
    @NotNull private final List<EntitySpecifier> m_specifiers = new ArrayList<>();

    public void add(@NotNull EntitySpecifier specifier) {
        m_specifiers.add(specifier);
    }

    @NotNull
    public List<EntitySpecifier> getSpecifiers() {
        return m_specifiers;
    }

    @NotNull
    public Iterable<EntitySpecifier> getSpecifiers(@NotNull EntityType type) {
        // Matches types by identity (==), not equals.
        return m_specifiers.stream().filter(specifier -> specifier.getType() == type).collect(Collectors.toList());
    }

    @NotNull
    public Collection<EntityType> getTypes() {
        // One entry per specifier, so a type repeats when several specifiers share it.
        return m_specifiers.stream().map(EntitySpecifier::getType).collect(Collectors.toList());
    }
}
