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

    /**
     * The path of the workflow of that name, or of that path relative to the workflows, in the
     * object this path names.
     */
    @NotNull
    public Path workflow(@NotNull String name) {
        return new Path(m_path + "/workflows/" + name);
    }

    @NotNull
    @Override
    public String toString() {
        return m_path;
    }
}
