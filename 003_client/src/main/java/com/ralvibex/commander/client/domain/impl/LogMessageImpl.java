/*
 * Wraps a CommanderObject as a LogMessage, reading the level, location, message and timestamp by
 * key when asked. Only the level is converted, into the LogLevel enum; the other fields are
 * returned as stored.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.LogLevel;
import com.ralvibex.commander.client.domain.LogMessage;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;

import org.jetbrains.annotations.Nullable;

public class LogMessageImpl implements LogMessage {
    private final CommanderObject m_commanderObject;

    public LogMessageImpl(CommanderObject m_commanderObject) {
        this.m_commanderObject = m_commanderObject;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LogMessageImpl)) {
            return false;
        }
        LogMessageImpl other = (LogMessageImpl) o;
        return other.m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
        // Returns the wrapped object's hash directly; since equals also compares only the wrapped
        // object, equal messages still hash alike.
        return m_commanderObject.hashCode();
    }

    @Nullable
    @Override
    public LogLevel getLevel() {
        String levelStr = m_commanderObject.getIntrinsic("level");
        LogLevel level = null;
        // An empty level gives null instead of an enum constant.
        if (!StringUtil.isEmpty(levelStr)) {
            // The text must match a LogLevel constant name exactly, or valueOf throws
            // IllegalArgumentException.
            level = LogLevel.valueOf(levelStr);
        }
        return level;
    }

    @Override
    public String getLocation() {
        return m_commanderObject.getIntrinsic("location");
    }

    @Override
    public String getMessage() {
        return m_commanderObject.getIntrinsic("message");
    }

    @Override
    public String getTimestamp() {
        return m_commanderObject.getIntrinsic("timestamp");
    }
}
