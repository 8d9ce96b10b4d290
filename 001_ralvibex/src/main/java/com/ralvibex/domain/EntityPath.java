package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;

/**
 * The path of an object, "/projects/P", to which the paths of the objects it holds are made.
 */
public final class EntityPath {
    @NotNull private final String m_path;

    public EntityPath(@NotNull String path) {
        m_path = path;
    }

    /**
     * The path of the workflow of that name, or of that path relative to the workflows, in the
     * object this path names.
     */
    @NotNull
    public EntityPath workflow(@NotNull String name) {
        return new EntityPath(m_path + "/workflows/" + name);
    }

    @Override
    public String toString() {
        return m_path;
    }
}
