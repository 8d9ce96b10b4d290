/*
 * Minimal formal parameter holding a name, description, type, default value and required flag, all
 * given at construction. Every other property, such as id, container, object id, the timestamps,
 * owner and deferred expansion, returns null, so only the five constructor values carry meaning.
 */
package com.ralvibex.commander.gwt.client;

import com.ralvibex.commander.client.domain.FormalParameter;

import org.jetbrains.annotations.Nullable;

public class SimpleFormalParameter implements FormalParameter
{
    private final String m_name;
    private final String m_description;
    private final boolean m_required;
    private final String m_defaultValue;
    private final String m_type;

    /**
     * Type comes before defaultValue in the argument list, so a swapped call still compiles
     * because both are strings.
     */
    public SimpleFormalParameter(final String name, final String description, final String type, final String defaultValue, final boolean required)
    {
        m_defaultValue = defaultValue;
        m_description = description;
        m_name = name;
        m_required = required;
        m_type = type;
    }

    @Nullable
    public String getContainer()
    {
        return null;
    }

    @Nullable
    public String getCreateTime()
    {
        return null;
    }

    public String getDefaultValue()
    {
        return m_defaultValue;
    }

    public String getDescription()
    {
        return m_description;
    }

    @Nullable
    public Long getId()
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
    public String getObjectId()
    {
        return null;
    }

    @Nullable
    public String getOwner()
    {
        return null;
    }

    public String getType()
    {
        return m_type;
    }

    @Nullable
    public Boolean isExpansionDeferred()
    {
        return null;
    }

    /**
     * The primitive field is boxed here, so this never returns null, unlike isExpansionDeferred.
     */
    public Boolean isRequired()
    {
        return m_required;
    }
}
