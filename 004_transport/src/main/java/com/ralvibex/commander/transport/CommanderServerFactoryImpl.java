/*
 * Builds CommanderServer instances from collaborators injected through setters. getServer asks the
 * transport manager for a Peer at the given host, port and connection type. It then wraps that
 * Peer, the shared request factories, the XML parser and the serializer in a new
 * CommanderServerImpl. The transport manager must be set before getServer, because it is
 * dereferenced there; the other fields are passed on as they are, null included.
 */
package com.ralvibex.commander.transport;

import com.ralvibex.commander.client.CommanderRequestFactory;
import com.ralvibex.commander.client.protocol.RequestSerializer;
import com.ralvibex.nio.ConnectionType;
import com.ralvibex.nio.NIORequestFactory;
import com.ralvibex.nio.Peer;
import com.ralvibex.nio.TransportManager;

import java.net.UnknownHostException;

import org.dom4j.io.SAXReader;
import org.jetbrains.annotations.NotNull;

public class CommanderServerFactoryImpl implements CommanderServerFactory
{

    private CommanderRequestFactory m_commanderRequestFactory;
    private NIORequestFactory m_nioRequestFactory;
    private RequestSerializer m_xmlSerializer;
    private SAXReader m_xmlParser;
    private TransportManager m_transportManager;

    @NotNull
    public CommanderServer getServer(@NotNull String host, int port, ConnectionType type, RequestFormat requestFormat)
            throws UnknownHostException
    {
        // Any UnknownHostException declared by getServer can only come from this lookup, since the
        // constructor below throws no checked exception.
        final Peer server = m_transportManager.getPeer(host, port, type);
        // A new instance is made on each call, but every server this factory creates shares the
        // same parser and serializer objects.
        final CommanderServerImpl impl =
                new CommanderServerImpl(server, m_nioRequestFactory, m_commanderRequestFactory, m_xmlParser, m_xmlSerializer,
                                requestFormat);
        return impl;
    }

    public final void setCommanderRequestFactory(CommanderRequestFactory arg)
    {
        m_commanderRequestFactory = arg;
    }

    public final void setNioRequestFactory(NIORequestFactory arg)
    {
        m_nioRequestFactory = arg;
    }

    public final void setTransportManager(TransportManager arg)
    {
        m_transportManager = arg;
    }

    public final void setXmlParser(SAXReader arg)
    {
        m_xmlParser = arg;
    }

    public final void setXmlSerializer(RequestSerializer arg)
    {
        m_xmlSerializer = arg;
    }
}
