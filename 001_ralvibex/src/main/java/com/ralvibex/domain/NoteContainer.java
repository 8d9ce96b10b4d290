/*
 * Declares how a container keeps its notes: listing them, finding one by name (which may give
 * null), adding and removing.
 */
package com.ralvibex.domain;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What keeps notes: a release.
 */
public interface NoteContainer extends ProtectedEntity, Named {
    @NotNull
    Collection<Note> getNotes();

    @Nullable
    Note getNote(@NotNull String name);

    void addNote(@NotNull Note note);

    void removeNote(@NotNull Note note);
}
