package com.ralvibex.commander.dao;

import com.ralvibex.commander.Type;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Repository;
import com.ralvibex.domain.RepositoryImpl;
import com.ralvibex.util.Lazywired;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, orders and deletes artifact repositories.
 */
public class RepositoryFactory {
    @Lazywired
    private Dao m_dao;

    /**
     * A new repository, stored, after the others in their order.
     */
    @NotNull
    public Repository create(@NotNull String name) {
        Integer last = (Integer) m_dao.createQuery("select max(r.position) from Repository r")
                .setComment("createRepository").uniqueResult();
        RepositoryImpl repository = new RepositoryImpl(name, null, null);
        repository.setPosition(last == null ? 0 : last + 1);
        return m_dao.store(repository);
    }

    @Nullable
    public Repository findByName(@NotNull String name) {
        return m_dao.findEntityByName(Type.repository, name);
    }

    /**
     * Deletes the repository, if there is one.
     */
    public void delete(@Nullable Repository repository) {
        if (repository != null) {
            m_dao.delete(repository);
        }
    }

    /**
     * Numbers the repositories in the order of the list, from 0.
     */
    public void resetRepositoryPositions(@NotNull List<Repository> repositories) {
        for (int position = 0; position < repositories.size(); position++) {
            ((RepositoryImpl) repositories.get(position)).setPosition(position);
        }
    }
}
