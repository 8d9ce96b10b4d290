package com.ralvibex.persistence;

import org.jetbrains.annotations.NotNull;

/**
 * The property path of a server object, such as "/projects/a".
 */
public final class Path {
    @NotNull private final String m_path;

    public Path(@NotNull String path) {
        m_path = path;
    }

    @NotNull
    @Override
    public String toString() {
        return m_path;
    }
}
