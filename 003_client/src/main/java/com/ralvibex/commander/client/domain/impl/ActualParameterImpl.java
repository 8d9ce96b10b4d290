/*
 * Exposes an actual parameter's fields by reading named intrinsic text values from the wrapped
 * CommanderObject at each call; every getter returns the raw string, with no parsing or empty
 * checks.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.ActualParameter;
import com.ralvibex.commander.client.responses.CommanderObject;

public class ActualParameterImpl
        implements ActualParameter
{

    private CommanderObject m_commanderObject;

    public ActualParameterImpl(CommanderObject co)
    {
        m_commanderObject = co;
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof ActualParameterImpl))
        {
            return false;
        }
        else
        {
            return ((ActualParameterImpl) other).m_commanderObject.equals(m_commanderObject);
        }
    }

    public int hashCode()
    {
        // Returns the wrapped object's hash directly, without mixing in the class as the other
        // wrappers do; it still agrees with equals, which compares only the wrapped objects.
        return m_commanderObject.hashCode();
    }

    public String getCreateTime()
    {
        return m_commanderObject.getIntrinsic("createTime");
    }

    public String getDescription()
    {
        return m_commanderObject.getIntrinsic("description");
    }

    public String getLastModifiedBy()
    {
        return m_commanderObject.getIntrinsic("lastModifiedBy");
    }

    public String getModifyTime()
    {
        return m_commanderObject.getIntrinsic("modifyTime");
    }

    public String getName()
    {
        // The name comes from the actualParameterName field, not a plain name field.
        return m_commanderObject.getIntrinsic("actualParameterName");
    }

    public String getOwner()
    {
        return m_commanderObject.getIntrinsic("owner");
    }

    public String getValue()
    {
        return m_commanderObject.getIntrinsic("value");
    }
}
