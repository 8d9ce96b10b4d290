package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import org.jetbrains.annotations.Nullable;

/**
 * One option of a parameter: the text shown for it and its value.
 */
public class ParameterOption {
    @Nullable private final String m_displayName;
    @Nullable private final String m_value;

    public ParameterOption(@Nullable String displayName, @Nullable String value) {
        m_displayName = displayName;
        m_value = value;
    }

    @Infoset
    @Nullable
    public String getDisplayName() {
        return m_displayName;
    }

    @Infoset
    @Nullable
    public String getValue() {
        return m_value;
    }
}
