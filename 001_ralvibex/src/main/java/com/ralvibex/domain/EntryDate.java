package com.ralvibex.domain;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * When a log entry was made, in milliseconds since the epoch, as the queries that compare it with
 * a time take it.
 */
@Embeddable
public class EntryDate {
    @Column(name = "entry_millis")
    private long time;

    protected EntryDate() {
    }

    public EntryDate(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
