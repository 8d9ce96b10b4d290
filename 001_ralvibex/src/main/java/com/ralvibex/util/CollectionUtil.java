/*
 * Static helpers that swap null maps and collections for immutable empty ones, test for null or
 * empty, build case-insensitive sorted maps and sets, and find duplicate values.
 */
package com.ralvibex.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    @NotNull
    public static <K, V> Map<K, V> nullToEmpty(@Nullable Map<K, V> map) {
        // The empty map is immutable, so callers must not add to the result when the input was
        // null.
        return map == null ? Collections.emptyMap() : map;
    }

    @NotNull
    public static <T> Collection<T> nullToEmpty(@Nullable Collection<T> collection) {
        return collection == null ? Collections.emptyList() : collection;
    }

    @NotNull
    public static <T> List<T> nullToEmpty(@Nullable List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    @NotNull
    public static <T> Set<T> nullToEmpty(@Nullable Set<T> set) {
        return set == null ? Collections.emptySet() : set;
    }

    public static boolean isEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(@Nullable Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * A new sorted map whose string keys ignore case.
     */
    @NotNull
    public static <V> SortedMap<String, V> createCaseInsensitiveMap() {
        // Keys that differ only in case are one key: putting Name after name replaces the value
        // but keeps the spelling name.
        return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * A new sorted set whose strings ignore case.
     */
    @NotNull
    public static SortedSet<String> createCaseInsensitiveSet() {
        // Adding ABC after abc is ignored, so the set keeps the first spelling.
        return new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * The values that occur more than once, each listed once, in order of their second
     * occurrence.
     */
    @NotNull
    public static <T> Collection<T> getDuplicates(@NotNull Collection<T> values) {
        // Relies on the values' equals and hashCode; seen.add returns false from the second
        // occurrence on. For [a, b, a, c, b, a] the result is [a, b].
        Set<T> seen = new HashSet<>();
        Set<T> duplicates = new LinkedHashSet<>();
        for (T value : values) {
            if (!seen.add(value)) {
                duplicates.add(value);
            }
        }
        return duplicates;
    }
}
