/*
 * Presents an agent status reply held in a CommanderObject, converting text intrinsics into enums,
 * numbers and a boolean on each call. Text fields pass through unchanged, numeric fields return
 * null for empty or unparsable text, and enum fields return null only when the text is empty.
 * Equality and hashing follow the wrapped object.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.AgentState;
import com.ralvibex.commander.client.domain.AgentStatus;
import com.ralvibex.commander.client.domain.StepErrorCode;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class AgentStatusImpl
        implements AgentStatus
{

    private final CommanderObject m_commanderObject;

    public AgentStatusImpl(CommanderObject co)
    {
        m_commanderObject = co;
    }

    public boolean equals(Object other)
    {
        return ((other instanceof AgentStatusImpl)) && (((AgentStatusImpl) other).m_commanderObject.equals(m_commanderObject));
    }

    public int hashCode()
    {
        return Objects.hashCode(new Object[]{getClass(), Integer.valueOf(this.m_commanderObject.hashCode())});
    }

    @Nullable
    public StepErrorCode getCode()
    {
        String value = m_commanderObject.getIntrinsic("code");
        StepErrorCode result = null;
        if (!StringUtil.isEmpty(value))
        {
            // StepErrorCode.valueOf is called without a catch, so text it rejects raises its
            // exception to the caller instead of yielding null.
            result = StepErrorCode.valueOf(value);
        }
        return result;
    }

    @NonNls
    @Nullable
    public String getDetails()
    {
        return m_commanderObject.getIntrinsic("details");
    }

    @NonNls
    @Nullable
    public String getMessage()
    {
        return m_commanderObject.getIntrinsic("message");
    }

    @Nullable
    public Long getPingToken()
    {
        String value = m_commanderObject.getIntrinsic("pingToken");
        if (StringUtil.isEmpty(value))
        {
            return null;
        }
        try
        {
            // Unparsable text yields null rather than an exception, for example a token of 12ab.
            return Long.parseLong(value);
        }
        catch (NumberFormatException ignore)
        {
            return null;
        }
    }

    @Nullable
    public Integer getProtocolVersion()
    {
        String value = m_commanderObject.getIntrinsic("protocolVersion");
        if (StringUtil.isEmpty(value))
        {
            return null;
        }
        try
        {
            // Text beyond int range, for example 3000000000, fails parseInt and so returns null,
            // just like non-numeric text.
            return Integer.parseInt(value);
        }
        catch (NumberFormatException ignored)
        {
            return null;
        }
    }

    @Nullable
    public AgentState getState()
    {
        String value = m_commanderObject.getIntrinsic("state");
        AgentState result = null;
        if (!StringUtil.isEmpty(value))
        {
            // As with the error code, an unrecognised state name is not caught here.
            result = AgentState.valueOf(value);
        }
        return result;
    }

    @NonNls
    @Nullable
    public String getTime()
    {
        return m_commanderObject.getIntrinsic("time");
    }

    @NonNls
    @Nullable
    public String getVersion()
    {
        return m_commanderObject.getIntrinsic("version");
    }

    @Nullable
    public Boolean isAlive()
    {
        String value = m_commanderObject.getIntrinsic("alive");
        if (StringUtil.isEmpty(value))
        {
            return null;
        }
        else
        {
            // Only the exact text 1 counts as alive; any other non-empty value, such as 0 or true,
            // gives false.
            return "1".equals(value);
        }
    }
}
