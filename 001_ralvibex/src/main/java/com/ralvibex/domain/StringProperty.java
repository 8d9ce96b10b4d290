package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StringProperty extends Property<String>, Cloneable {
    void setValue(@Nullable String value);

    /**
     * Whether property references in the value are expanded when it is read.
     */
    boolean isExpandable();

    void setExpandable(boolean expandable);

    /**
     * Marks a property that holds a counter, such as one that incrementProperty changes.
     */
    void setCounter(boolean counter);

    /**
     * A detached copy, whose value may be changed without changing the stored property.
     */
    @NotNull
    StringProperty clone() throws CloneNotSupportedException;
}
