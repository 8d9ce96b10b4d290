/*
 * Holds one parameter name and its value, which may be null, fixed once built. Both getters are
 * @Infoset members, so each instance renders as an "actualParameter" element carrying its name and
 * value.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parameter value as a container passes it.
 */
@InfosetType(name = "actualParameter")
public final class ActualParameter {
    @NotNull private final String m_name;
    @Nullable private final String m_value;

    public ActualParameter(@NotNull String name, @Nullable String value) {
        m_name = name;
        m_value = value;
    }

    @Infoset
    @NotNull
    public String getActualParameterName() {
        return m_name;
    }

    @Infoset
    @Nullable
    public String getValue() {
        return m_value;
    }
}
