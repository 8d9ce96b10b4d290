/*
 * Holds one remote Peer together with the request factories, XML parser and serializer needed to
 * talk to it. It hands out a new RequestEnvelopeImpl for each batch of requests. The request
 * format may be null and is passed unchanged to every envelope as its starting format.
 */
package com.ralvibex.commander.transport;

import com.ralvibex.commander.client.CommanderRequestFactory;
import com.ralvibex.commander.client.protocol.RequestSerializer;
import com.ralvibex.nio.NIORequestFactory;
import com.ralvibex.nio.Peer;

import org.dom4j.io.SAXReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommanderServerImpl implements CommanderServer
{

    @NotNull private final Peer m_server;
    @NotNull private final NIORequestFactory m_nioRequestFactory;
    @NotNull private final SAXReader m_xmlParser;
    @NotNull private final RequestSerializer m_xmlSerializer;
    @NotNull private final CommanderRequestFactory m_commanderRequestFactory;
    @Nullable private final RequestFormat m_requestFormat;

    public CommanderServerImpl(@NotNull Peer server, @NotNull NIORequestFactory nioRequestFactory,
                               @NotNull CommanderRequestFactory commanderRequestFactory, @NotNull SAXReader xmlParser,
                               @NotNull RequestSerializer xmlSerializer, @Nullable RequestFormat requestFormat)
    {
        m_server = server;
        m_nioRequestFactory = nioRequestFactory;
        m_commanderRequestFactory = commanderRequestFactory;
        m_xmlParser = xmlParser;
        m_xmlSerializer = xmlSerializer;
        m_requestFormat = requestFormat;
    }

    /**
     * Each call builds a new envelope object from this server's peer, collaborators and default
     * format, so callers should take one envelope per batch.
     */
    public RequestEnvelope createRequestEnvelope()
    {
        return new RequestEnvelopeImpl(m_server, m_nioRequestFactory, m_xmlParser, m_xmlSerializer, m_requestFormat);
    }

    /**
     * Returns the same factory supplied at construction; servers built by one
     * CommanderServerFactoryImpl all receive that factory's single instance.
     */
    public CommanderRequestFactory getCommanderRequestFactory()
    {
        return m_commanderRequestFactory;
    }

}
