package com.ralvibex.dao;

import java.util.Collection;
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

    /**
     * The results of a list already read, which holds nothing open.
     */
    @NotNull
    static <T> ResultsIterator<T> of(@NotNull Collection<T> results) {
        Iterator<T> iterator = results.iterator();
        return new ResultsIterator<>() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public T next() {
                return iterator.next();
            }

            @Override
            public void close() {
                // a list holds nothing open
            }
        };
    }
}
