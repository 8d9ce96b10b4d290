package com.ralvibex.export;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the objects held by the objects an import merges into; those the import does not
 * keep are orphans, deleted at the end.
 */
public interface CollectOrphansAction {
    /**
     * Collects an object, an orphan unless kept.
     *
     * @param delete deletes it
     */
    void collect(@NotNull Object object, @NotNull Runnable delete);

    /**
     * Keeps the object, which is then no orphan.
     */
    void keep(@NotNull Object object);

    /**
     * Deletes the orphans.
     *
     * @return how many there were
     */
    int deleteOrphans();
}
