package com.ralvibex.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The raw values of a request's arguments, by argument name and in arrival order. A name may hold
 * several values (a repeated element). A value is a String, a nested element (dom4j Element), or
 * an object an operation handed on.
 */
public class HashValueMap {
    @NotNull private final Map<String, List<Object>> m_values = new LinkedHashMap<>();

    /**
     * Appends a value to those already held under the name.
     */
    public void add(@NotNull String name, @Nullable Object value) {
        m_values.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
    }

    /**
     * Replaces whatever the name held.
     */
    public void put(@NotNull String name, @Nullable Object value) {
        List<Object> values = new ArrayList<>();
        values.add(value);
        m_values.put(name, values);
    }

    @Nullable
    public Object get(@NotNull String name) {
        List<Object> values = m_values.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    @NotNull
    public List<Object> getAll(@NotNull String name) {
        List<Object> values = m_values.get(name);
        return values == null ? Collections.emptyList() : values;
    }

    public boolean containsKey(@NotNull String name) {
        return m_values.containsKey(name);
    }

    @NotNull
    public Set<String> keySet() {
        return m_values.keySet();
    }

    @NotNull
    public HashValueMap copy() {
        HashValueMap copy = new HashValueMap();
        m_values.forEach((name, values) -> copy.m_values.put(name, new ArrayList<>(values)));
        return copy;
    }

    @Override
    public String toString() {
        return m_values.toString();
    }
}
