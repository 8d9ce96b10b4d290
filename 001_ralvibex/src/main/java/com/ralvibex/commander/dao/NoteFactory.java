package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Note;
import com.ralvibex.domain.NoteContainer;
import com.ralvibex.domain.NoteImpl;
import com.ralvibex.domain.Release;
import com.ralvibex.util.Lazywired;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes and finds the notes of releases.
 */
public class NoteFactory {
    @Lazywired
    private Dao m_dao;

    /**
     * A new note of the release, not stored yet.
     */
    @NotNull
    public Note create(@NotNull NoteContainer container, @NotNull String name) {
        return new NoteImpl((Release) container, name);
    }

    /**
     * A note of the name, of any release.
     */
    @Nullable
    public Note findByName(@NotNull String name) {
        return (Note) m_dao.criteria(NoteImpl.class).add(Restrictions.eq("name", name)).setMaxResults(1).uniqueResult();
    }
}
