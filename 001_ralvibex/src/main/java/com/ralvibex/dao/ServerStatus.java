/*
 * Holds one snapshot of server status for infoset output, with every field set once by the
 * package-private constructor. The message list is kept as passed in; ServerStatusManager passes a
 * copy of its own list. getLastMessage is the one derived value.
 */
package com.ralvibex.dao;

import com.ralvibex.commander.ServerState;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The server's state at one moment: the state, when the server started, whether a changed
 * configuration waits for a restart, and the messages about its state, oldest first.
 */
@InfosetType(unwrap = true)
public class ServerStatus {
    @NotNull private final ServerState m_serverState;
    @NotNull private final Date m_startTime;
    private final boolean m_restartRequired;
    @NotNull private final List<Message> m_messages;

    ServerStatus(@NotNull ServerState serverState, @NotNull Date startTime, boolean restartRequired,
                 @NotNull List<Message> messages) {
        m_serverState = serverState;
        m_startTime = startTime;
        m_restartRequired = restartRequired;
        m_messages = messages;
    }

    @Infoset
    @NotNull
    public ServerState getServerState() {
        return m_serverState;
    }

    @Infoset
    @NotNull
    public Date getStartTime() {
        return m_startTime;
    }

    @Infoset
    public boolean isRestartRequired() {
        return m_restartRequired;
    }

    @Infoset
    @Nullable
    public String getLastMessage() {
        // An empty list gives null; with three messages this returns the text of the one at index
        // 2, the newest.
        return m_messages.isEmpty() ? null : m_messages.get(m_messages.size() - 1).getMessage();
    }

    /**
     * Each message is written as a child named logMessage, matching the name on the Message type.
     */
    @Infoset(childName = "logMessage")
    @NotNull
    public List<Message> getMessages() {
        return m_messages;
    }

    /**
     * One message about the server's state.
     */
    @InfosetType(name = "logMessage")
    public static class Message {
        @NotNull private final Date m_timestamp;
        @NotNull private final String m_level;
        @NotNull private final String m_location;
        @NotNull private final String m_message;

        /**
         * ServerStatusManager passes the log level's name as level and, as location, the state
         * name for a state change or the logger name for a logged record.
         */
        Message(@NotNull Date timestamp, @NotNull String level, @NotNull String location, @NotNull String message) {
            m_timestamp = timestamp;
            m_level = level;
            m_location = location;
            m_message = message;
        }

        @Infoset
        @NotNull
        public Date getTimestamp() {
            return m_timestamp;
        }

        @Infoset
        @NotNull
        public String getLevel() {
            return m_level;
        }

        @Infoset
        @NotNull
        public String getLocation() {
            return m_location;
        }

        @Infoset
        @NotNull
        public String getMessage() {
            return m_message;
        }
    }
}
