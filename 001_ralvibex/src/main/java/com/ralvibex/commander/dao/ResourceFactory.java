package com.ralvibex.commander.dao;

import com.ralvibex.commander.Type;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Resource;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds resources.
 */
public class ResourceFactory {
    @Lazywired
    private Dao m_dao;

    @Nullable
    public Resource findByName(@NotNull String name) {
        return m_dao.findEntityByName(Type.resource, name);
    }
}
