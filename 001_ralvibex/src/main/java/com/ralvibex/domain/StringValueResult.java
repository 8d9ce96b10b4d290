/*
 * Wraps one string for APIs whose result is a single value.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import org.jetbrains.annotations.Nullable;

@InfosetType(description = "Returned by APIs that return a single string", unwrap = true)
public class StringValueResult {

    private final String value;

    /**
     * The no-arg form gives an empty string, while the other constructor accepts null, which
     * getValue then returns.
     */
    public StringValueResult() {
        this.value = "";
    }

    public StringValueResult(@Nullable String value) {
        this.value = value;
    }

    @Infoset
    @Nullable
    public String getValue() {
        return value;
    }
}
