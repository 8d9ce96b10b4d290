package com.ralvibex.query;

import org.jetbrains.annotations.Nullable;

/**
 * A property to render with each object a search finds: a custom property (or a path to one) or an
 * attribute, named relative to the object. A property sheet comes with its contents only when
 * recursive.
 */
public class SelectSpec {
    @Nullable private String m_propertyName;
    private boolean m_recurse;

    @Nullable
    public String getPropertyName() {
        return m_propertyName;
    }

    public void setPropertyName(@Nullable String propertyName) {
        m_propertyName = propertyName;
    }

    public boolean isRecurse() {
        return m_recurse;
    }

    public void setRecurse(boolean recurse) {
        m_recurse = recurse;
    }
}
