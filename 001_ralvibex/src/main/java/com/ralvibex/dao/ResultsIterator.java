package com.ralvibex.dao;

import java.util.Iterator;
import java.util.NoSuchElementException;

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
     * No results, as of a type that has no mapped classes.
     */
    @NotNull
    static <T> ResultsIterator<T> empty() {
        return new ResultsIterator<T>() {
            @Override
            public boolean hasNext() {
                return false;
            }

            @Override
            public T next() {
                throw new NoSuchElementException();
            }

            @Override
            public void close() {
            }
        };
    }
}
