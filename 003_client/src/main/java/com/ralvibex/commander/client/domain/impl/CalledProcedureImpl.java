/*
 * Exposes a called procedure's actual parameters and job steps by wrapping each matching child of
 * the held CommanderObject in its implementation class. Both getters build a new LinkedHashSet per
 * call, keeping child order while dropping wrappers that compare equal. Equality and hashing
 * follow the wrapped object.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.ActualParameter;
import com.ralvibex.commander.client.domain.CalledProcedure;
import com.ralvibex.commander.client.domain.JobStep;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.google.common.base.Objects;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class CalledProcedureImpl
        implements CalledProcedure
{

    private final CommanderObject m_commanderObject;

    public CalledProcedureImpl(CommanderObject co)
    {
        m_commanderObject = co;
    }

    public boolean equals(Object other)
    {
        return ((other instanceof CalledProcedureImpl)) && (((CalledProcedureImpl) other).m_commanderObject.equals(m_commanderObject));
    }

    public int hashCode()
    {
        return Objects.hashCode(new Object[]{getClass(), Integer.valueOf(this.m_commanderObject.hashCode())});
    }

    public Collection<ActualParameter> getActualParameters()
    {
        List<CommanderObject> resultList = m_commanderObject.getChildList("actualParameter");
        // ActualParameterImpl equality follows the wrapped child, so children that compare equal
        // collapse into one entry.
        Collection<ActualParameter> result = new LinkedHashSet<ActualParameter>();
        for (CommanderObject currentCommanderObject : resultList)
        {
            result.add(new ActualParameterImpl(currentCommanderObject));
        }
        return result;
    }

    public Collection<JobStep> getSteps()
    {
        List<CommanderObject> resultList = m_commanderObject.getChildList("jobStep");
        // Whether equal steps collapse depends on JobStepImpl's equals, since the set relies on
        // it.
        Collection<JobStep> result = new LinkedHashSet<JobStep>();
        for (CommanderObject currentCommanderObject : resultList)
        {
            result.add(new JobStepImpl(currentCommanderObject));
        }
        return result;
    }
}
