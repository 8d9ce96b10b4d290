/*
 * Wraps a combined status reply held in a CommanderObject, exposing its message and status text as
 * stored and its property references as PropertyReferenceImpl wrappers. Each call reads the
 * wrapped object afresh; equality and hashing follow it.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.CombinedStatus;
import com.ralvibex.commander.client.domain.PropertyReference;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.google.common.base.Objects;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class CombinedStatusImpl
        implements CombinedStatus
{

    private final CommanderObject m_commanderObject;

    public CombinedStatusImpl(CommanderObject co)
    {
        m_commanderObject = co;
    }

    public boolean equals(Object other)
    {
        return ((other instanceof CombinedStatusImpl)) && (((CombinedStatusImpl) other).m_commanderObject.equals(m_commanderObject));
    }

    public int hashCode()
    {
        return Objects.hashCode(new Object[]{getClass(), Integer.valueOf(this.m_commanderObject.hashCode())});
    }

    @NonNls
    @Nullable
    public String getMessage()
    {
        return m_commanderObject.getIntrinsic("message");
    }

    public Collection<PropertyReference> getProperties()
    {
        // Passes the two-part slash-separated name properties/propertyReference to getChildList,
        // unlike the single names used by the other wrappers.
        List<CommanderObject> resultList = m_commanderObject.getChildList("properties/propertyReference");
        // A LinkedHashSet keeps child order and relies on PropertyReferenceImpl's equals to decide
        // which references count as duplicates.
        Collection<PropertyReference> result = new LinkedHashSet<PropertyReference>();
        for (CommanderObject currentCommanderObject : resultList)
        {
            result.add(new PropertyReferenceImpl(currentCommanderObject));
        }
        return result;
    }

    @NonNls
    @Nullable
    public String getStatus()
    {
        return m_commanderObject.getIntrinsic("status");
    }
}
