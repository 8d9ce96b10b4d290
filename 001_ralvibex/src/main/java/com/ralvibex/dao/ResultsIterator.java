package com.ralvibex.dao;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * Results read one at a time from an open query; close it when done.
 */
public interface ResultsIterator<T> extends Iterator<T>, Iterable<T>, AutoCloseable {
    @Override
    void close();

    @NotNull
    @Override
    default Iterator<T> iterator() {
        return this;
    }
}
