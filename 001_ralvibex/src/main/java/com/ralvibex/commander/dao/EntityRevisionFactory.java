/*
 * Looks up an EntityRevision by its UUID through the Dao; the result is marked nullable for ids
 * that match nothing.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.EntityRevision;
import com.ralvibex.util.Lazywired;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the stored revisions of applications.
 */
public class EntityRevisionFactory {
    @Lazywired
    private Dao m_dao;

    @Nullable
    public EntityRevision findById(@NotNull UUID id) {
        return m_dao.get(EntityRevision.class, id);
    }
}
