package com.ralvibex.export;

import com.ralvibex.domain.Entity;

import org.dom4j.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns the elements of an export into objects: each element becomes a new object, or is merged
 * into one that exists; an object merged into loses, through the orphans action, what the
 * element does not hold. One instance serves one import.
 */
public interface MergeAction {
    /**
     * Sets up the import.
     *
     * @param orphans                the action that deletes what a merge leaves out
     * @param preserveNames          whether objects are matched by their exported ids too
     * @param disableSchedules       whether imported schedules are disabled
     * @param disableProjectTracking whether imported objects are not tracked
     */
    void initialize(@NotNull CollectOrphansAction orphans, boolean preserveNames, boolean disableSchedules,
                    boolean disableProjectTracking);

    /**
     * Imports the element (an object of the export) as a new object of the container, or into the
     * existing one.
     *
     * @param container the object that holds it, or null for a top-level one
     * @param existing  the object to merge into, or null to make a new one
     * @param name      its name, or null for the one the element gives
     * @return the object, or null when the element names no type of object
     */
    @Nullable
    Entity merge(@NotNull Element element, @Nullable Entity container, @Nullable Entity existing,
                 @Nullable String name) throws InterruptedException;

    /**
     * Points the references that the merged objects make to one another by name, such as the
     * parameters attached to their steps, at the objects they name, once all are merged.
     */
    void fixupReferences() throws InterruptedException;

    /**
     * The object of the element's type and exported id, or null.
     */
    @Nullable
    Entity findExported(@NotNull Element element);
}
