/*
 * Wraps a CommanderObject and turns four of its intrinsic text fields into Access values on each
 * call, without caching. Each privilege getter reads its field, returns null when
 * StringUtil.isEmpty reports it empty, and otherwise passes the text to Access.valueOf. Equality
 * and hashing follow the wrapped object.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.Access;
import com.ralvibex.commander.client.domain.AccessPrivileges;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.Nullable;

public class AccessPrivilegesImpl
        implements AccessPrivileges
{

    private final CommanderObject m_commanderObject;

    public AccessPrivilegesImpl(CommanderObject co)
    {
        m_commanderObject = co;
    }

    public boolean equals(Object other)
    {
        return ((other instanceof AccessPrivilegesImpl)) && (((AccessPrivilegesImpl) other).m_commanderObject.equals(m_commanderObject));
    }

    public int hashCode()
    {
        // Combines the class with the wrapped object's hash through Guava's Objects.hashCode, so
        // equal wrappers of this class produce the same value.
        return Objects.hashCode(new Object[]{getClass(), Integer.valueOf(this.m_commanderObject.hashCode())});
    }

    @Nullable
    public Access getChangePermissionsPrivilege()
    {
        String value = m_commanderObject.getIntrinsic("changePermissionsPrivilege");
        Access result = null;
        if (!StringUtil.isEmpty(value))
        {
            // No exception is caught here, so any text Access.valueOf rejects reaches the caller,
            // unlike the numeric getters in sibling wrappers that return null on parse errors.
            result = Access.valueOf(value);
        }
        return result;
    }

    @Nullable
    public Access getExecutePrivilege()
    {
        String value = m_commanderObject.getIntrinsic("executePrivilege");
        Access result = null;
        if (!StringUtil.isEmpty(value))
        {
            result = Access.valueOf(value);
        }
        return result;
    }

    @Nullable
    public Access getModifyPrivilege()
    {
        String value = m_commanderObject.getIntrinsic("modifyPrivilege");
        Access result = null;
        if (!StringUtil.isEmpty(value))
        {
            result = Access.valueOf(value);
        }
        return result;
    }

    @Nullable
    public Access getReadPrivilege()
    {
        String value = m_commanderObject.getIntrinsic("readPrivilege");
        Access result = null;
        if (!StringUtil.isEmpty(value))
        {
            result = Access.valueOf(value);
        }
        return result;
    }
}
