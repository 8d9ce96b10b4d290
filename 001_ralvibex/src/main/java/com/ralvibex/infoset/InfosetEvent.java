package com.ralvibex.infoset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A step of the rendering: an object begins or ends, or a simple property is written.
 */
public final class InfosetEvent {
    public enum Type {
        OBJECT_BEGIN, OBJECT_END, PROPERTY_BODY
    }

    @NotNull private final Type m_type;
    @NotNull private final String m_name;
    @Nullable private final Object m_object;
    @Nullable private final String m_value;
    private final boolean m_unwrap;

    InfosetEvent(@NotNull Type type, @NotNull String name, @Nullable Object object, @Nullable String value, boolean unwrap) {
        m_type = type;
        m_name = name;
        m_object = object;
        m_value = value;
        m_unwrap = unwrap;
    }

    @NotNull
    public Type getType() {
        return m_type;
    }

    /**
     * The element name.
     */
    @NotNull
    public String getName() {
        return m_name;
    }

    /**
     * The object that begins or ends, or whose property is written.
     */
    @Nullable
    public Object getObject() {
        return m_object;
    }

    /**
     * A property's text.
     */
    @Nullable
    public String getValue() {
        return m_value;
    }

    /**
     * Whether the object's properties go into its enclosing element, without an element of its own.
     */
    public boolean isUnwrap() {
        return m_unwrap;
    }
}
