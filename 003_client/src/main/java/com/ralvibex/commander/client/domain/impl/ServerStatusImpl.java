/*
 * Presents the server's status from a CommanderObject response node through the ServerStatus
 * interface. The last message and start time come back as text, and the state is mapped onto
 * ServerState. The logMessage children under messages are wrapped as LogMessageImpl objects.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.LogMessage;
import com.ralvibex.commander.client.domain.ServerState;
import com.ralvibex.commander.client.domain.ServerStatus;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ServerStatusImpl implements ServerStatus {

    // private variables
    private final CommanderObject m_commanderObject;


    // constructor
    public ServerStatusImpl(final CommanderObject commanderObjectParam) {
        m_commanderObject = commanderObjectParam;
    }


    // utility methods
    @Override
    public boolean equals(final Object object) {
        return object instanceof ServerStatusImpl &&
                ((ServerStatusImpl) object).m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }


    // interface methods
    @Override
    @NonNls
    @Nullable
    public String getLastMessage() {
        return m_commanderObject.getIntrinsic("lastMessage");
    }

    /**
     * Wraps each logMessage child in a new LogMessageImpl and adds it to a LinkedHashSet. That set
     * keeps the node's order but drops any entry equal, under LogMessageImpl's equals, to one
     * already added.
     */
    @Override
    public Collection<LogMessage> getMessages() {
        List<CommanderObject> resultList = m_commanderObject.getChildList("messages/logMessage");
        Collection<LogMessage> result = new LinkedHashSet<>();
        for (CommanderObject currentCommanderObject : resultList) {
            result.add(new LogMessageImpl(currentCommanderObject));
        }
        return result;
    }

    @Override
    @Nullable
    public ServerState getServerState() {
        // Empty text gives null. Other text must match a ServerState constant name exactly, since
        // Enum.valueOf throws IllegalArgumentException for anything else.
        String stringValue = m_commanderObject.getIntrinsic("serverState");
        ServerState result = null;
        if (!StringUtil.isEmpty(stringValue)) {
            result = ServerState.valueOf(stringValue);
        }
        return result;
    }

    @Override
    @NonNls
    @Nullable
    public String getStartTime() {
        return m_commanderObject.getIntrinsic("startTime");
    }
}
