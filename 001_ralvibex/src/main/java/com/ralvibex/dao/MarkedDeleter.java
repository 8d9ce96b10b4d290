package com.ralvibex.dao;

import com.ralvibex.persistence.EntityType;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes the objects of a type marked for deletion, with what deleting one of them takes beyond
 * its mapping's cascades; the background deleter reaches it through the type's factory.
 */
public interface MarkedDeleter {
    /**
     * The type whose marked objects it deletes.
     */
    @NotNull
    EntityType getDeletedType();

    /**
     * Deletes the objects marked for deletion.
     *
     * @return whether there were any
     */
    boolean deleteMarked();
}
