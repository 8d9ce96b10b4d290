/*
 * Wraps one java.util.Date as an embeddable JPA component, persisted as a timestamp in the column
 * date_value.
 */
package com.ralvibex.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.jetbrains.annotations.NotNull;

/**
 * A moment, stored as a component whose "date" queries order by.
 */
@Embeddable
public class DateValue {
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "date_value")
    private Date date;

    /**
     * Protected so that JPA can build the component when loading it, while other callers must
     * supply a date.
     */
    protected DateValue() {
    }

    public DateValue(@NotNull Date date) {
        this.date = date;
    }

    @NotNull
    public Date getDate() {
        return date;
    }
}
