/*
 * Holds a name and a value that may be null, both exposed as infoset properties under the type
 * name "variable".
 */
package com.ralvibex.infoset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A name and its value, such as an environment variable.
 */
@InfosetType(name = "variable")
public class Variable {
    @NotNull private final String m_name;
    @Nullable private final String m_value;

    public Variable(@NotNull String name, @Nullable String value) {
        m_name = name;
        m_value = value;
    }

    @Infoset
    @NotNull
    public String getName() {
        return m_name;
    }

    @Infoset
    @Nullable
    public String getValue() {
        return m_value;
    }
}
