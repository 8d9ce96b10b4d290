/*
 * Minimal actual parameter that carries only a name and a value, while every other property of the
 * interface returns null. Callers that read the create time, description, owner or modification
 * fields must handle null.
 */
package com.ralvibex.commander.gwt.client;

import com.ralvibex.commander.client.domain.ActualParameter;

import org.jetbrains.annotations.Nullable;

public class SimpleActualParameter implements ActualParameter
{
    private final String m_name;
    private final String m_value;

    public SimpleActualParameter(final String name, final String value)
    {
        m_name = name;
        m_value = value;
    }

    @Nullable
    public String getCreateTime()
    {
        return null;
    }

    @Nullable
    public String getDescription()
    {
        return null;
    }

    @Nullable
    public String getLastModifiedBy()
    {
        return null;
    }

    @Nullable
    public String getModifyTime()
    {
        return null;
    }

    public String getName()
    {
        return m_name;
    }

    @Nullable
    public String getOwner()
    {
        return null;
    }

    public String getValue()
    {
        return m_value;
    }
}
