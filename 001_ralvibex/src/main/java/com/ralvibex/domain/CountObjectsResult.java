/*
 * Wraps a single object count for CountObjects output.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

@InfosetType(description = "The output of CountObjects", unwrap = true)
public class CountObjectsResult {
    private final int m_count;

    /**
     * The no-arg form reports a count of zero.
     */
    public CountObjectsResult() {
        m_count = 0;
    }

    public CountObjectsResult(int count) {
        m_count = count;
    }

    @Infoset
    public int getCount() {
        return m_count;
    }
}
