package com.ralvibex.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One sort order of a search: the attribute, or several separated by spaces, and the direction.
 */
public class SortSpec {
    @Nullable private String m_property;
    @NotNull private SortOrder m_order = SortOrder.ascending;

    @Nullable
    public String getProperty() {
        return m_property;
    }

    public void setProperty(@Nullable String property) {
        m_property = property;
    }

    @NotNull
    public SortOrder getOrder() {
        return m_order;
    }

    public void setOrder(@NotNull SortOrder order) {
        m_order = order;
    }
}
