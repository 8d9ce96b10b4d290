/*
 * Interface for obtaining a CommanderServer bound to a host, port, connection type and request
 * format; an unresolvable host may raise UnknownHostException.
 */
package com.ralvibex.commander.transport;

import com.ralvibex.nio.ConnectionType;

import java.net.UnknownHostException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Generates CommanderServer instances.
 */
public interface CommanderServerFactory
{
    @NotNull CommanderServer getServer(
            @NonNls @NotNull String host, int port, ConnectionType type, RequestFormat requestFormat) throws UnknownHostException;
}
