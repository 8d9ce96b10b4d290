/*
 * Server status snapshot: current ServerState, start time, the last message string and a
 * collection of LogMessage entries.
 */
package com.ralvibex.commander.client.domain;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface ServerStatus {
    public @NonNls @Nullable String getLastMessage();

    public Collection<LogMessage> getMessages();

    public ServerState getServerState();

    public @NonNls @Nullable String getStartTime();

}
