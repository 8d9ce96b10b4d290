/*
 * Builds a one-line description by chaining name, add and addIf on a fresh instance and then
 * calling toString. Parts keep the order in which they were added, and the class name is fixed
 * once, in the constructor.
 */
package com.ralvibex.util;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds an object's description: its class name, an optional name, then the added parts, as in
 * {@code BackupLocation 'EC-Foo-1.0' [promoted, key=value]}.
 */
public final class ToString {
    @NotNull private final String m_className;
    @Nullable private String m_name;
    @NotNull private final List<String> m_parts = new ArrayList<>();

    public ToString(@NotNull Object target) {
        String className = target.getClass().getName();
        // Keeps what follows the last dot. com.ralvibex.util.ToString gives ToString, a nested
        // class keeps its Outer$Inner form, and a class without a package (lastIndexOf -1) keeps
        // its whole name.
        m_className = className.substring(className.lastIndexOf('.') + 1);
    }

    @NotNull
    public ToString name(@Nullable String name) {
        m_name = name;
        return this;
    }

    @NotNull
    public ToString add(@Nullable Object value) {
        // A null value becomes the text null, as it also does in the keyed form below.
        m_parts.add(String.valueOf(value));
        return this;
    }

    @NotNull
    public ToString add(@NotNull String key, @Nullable Object value) {
        m_parts.add(key + "=" + value);
        return this;
    }

    /**
     * Adds the text only when the condition holds; for flags.
     */
    @NotNull
    public ToString addIf(boolean condition, @NotNull String text) {
        if (condition) {
            m_parts.add(text);
        }
        return this;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(m_className);
        if (m_name != null) {
            result.append(" '").append(m_name).append('\'');
        }
        if (!m_parts.isEmpty()) {
            result.append(" [").append(String.join(", ", m_parts)).append(']');
        }
        return result.toString();
    }
}
