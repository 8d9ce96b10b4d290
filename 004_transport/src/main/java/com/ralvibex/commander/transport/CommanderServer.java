package com.ralvibex.commander.transport;

import com.ralvibex.commander.client.CommanderRequestFactory;

import org.jetbrains.annotations.NotNull;

/**
 * A transport-agnostic representation of a server.
 *
 */
public interface CommanderServer
{
    /**
     * The implementation here builds a fresh envelope on every call, so each batch gets its own.
     */
    @NotNull RequestEnvelope createRequestEnvelope();

    /**
     * Provides access to a concrete instance of {@link com.ralvibex.commander.client.CommanderRequestFactory} that
     * can be used to create requests.
     *
     * @return
     */
    @NotNull CommanderRequestFactory getCommanderRequestFactory();
}
