/*
 * Adapts Hibernate ScrollableResults to ResultsIterator, caching whether a row is ready so that
 * repeated hasNext calls advance the cursor only once per row.
 */
package com.ralvibex.dao;

import java.util.NoSuchElementException;

import org.hibernate.ScrollableResults;
import org.jetbrains.annotations.NotNull;

/**
 * Walks a scrolled query. Each row's first column is the result.
 */
public class ScrollableResultsIterator<T> implements ResultsIterator<T> {
    @NotNull private final ScrollableResults m_results;
    private Boolean m_hasNext;

    public ScrollableResultsIterator(@NotNull ScrollableResults results) {
        m_results = results;
    }

    @Override
    public boolean hasNext() {
        // Null means the current row has been consumed or none has been read yet.
        if (m_hasNext == null) {
            m_hasNext = m_results.next();
        }
        return m_hasNext;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Clearing the cache makes the next hasNext move the cursor on.
        m_hasNext = null;
        return (T) m_results.get(0);
    }

    @Override
    public void close() {
        m_results.close();
    }
}
