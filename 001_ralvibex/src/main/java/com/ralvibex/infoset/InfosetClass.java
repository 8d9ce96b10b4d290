package com.ralvibex.infoset;

/**
 * How an object's class renders as an infoset.
 */
public interface InfosetClass {
    /**
     * Whether the object renders as an element of its own: it is an entity, its type carries
     * {@link InfosetType} or one of its getters {@link Infoset}.
     */
    boolean isAnnotated();
}
