/*
 * Holds one column's value at three points as an immutable record: before a recorded change, after
 * it, and now, each possibly null, with the column name required. Instances come only from the
 * static create method, since the constructor is private, and each of the four getters carries the
 * Infoset annotation.
 */
package com.ralvibex.dao;

import com.ralvibex.infoset.Infoset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One property of an entity: its value before a change, after it, and now.
 */
public final class EntityDiff {
    @NotNull private final String m_columnName;
    @Nullable private final String m_oldValue;
    @Nullable private final String m_newValue;
    @Nullable private final String m_currentValue;

    private EntityDiff(@NotNull String columnName, @Nullable String oldValue, @Nullable String newValue,
                       @Nullable String currentValue) {
        m_columnName = columnName;
        m_oldValue = oldValue;
        m_newValue = newValue;
        m_currentValue = currentValue;
    }

    /**
     * Values are stored exactly as given, nulls included; nothing compares them, so a diff whose
     * old and new values are equal is still created.
     */
    @NotNull
    public static EntityDiff create(@NotNull String columnName, @Nullable String oldValue, @Nullable String newValue,
                                    @Nullable String currentValue) {
        return new EntityDiff(columnName, oldValue, newValue, currentValue);
    }

    @Infoset
    @NotNull
    public String getColumnName() {
        return m_columnName;
    }

    @Infoset
    @Nullable
    public String getOldValue() {
        return m_oldValue;
    }

    @Infoset
    @Nullable
    public String getNewValue() {
        return m_newValue;
    }

    @Infoset
    @Nullable
    public String getCurrentValue() {
        return m_currentValue;
    }
}
