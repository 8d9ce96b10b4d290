package com.ralvibex.dao;

import com.ralvibex.commander.ServerState;

import org.jetbrains.annotations.NotNull;

/**
 * The server's state. A server whose beans are up has its database, so it is running.
 */
public class ServerStatusManager {
    @NotNull private final ServerState m_serverState = ServerState.running;

    @NotNull
    public ServerState getServerState() {
        return m_serverState;
    }
}
