package com.ralvibex.nio;

import java.util.Enumeration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;

import org.jetbrains.annotations.NotNull;

/**
 * The SSL side of the server's connections to agents: the one SSL context they use, whose cached
 * sessions can be ended at once.
 */
public class SocketManager {
    @NotNull private final SSLContext m_sslContext;

    public SocketManager(@NotNull SSLContext sslContext) {
        m_sslContext = sslContext;
    }

    @NotNull
    public SSLContext getSSLContext() {
        return m_sslContext;
    }

    /**
     * Ends the cached client sessions, so that the next connection to each agent shakes hands
     * anew, as when an agent's resource is gone.
     */
    public void invalidateSSLSessions() {
        SSLSessionContext sessions = m_sslContext.getClientSessionContext();
        for (Enumeration<byte[]> ids = sessions.getIds(); ids.hasMoreElements(); ) {
            SSLSession session = sessions.getSession(ids.nextElement());
            if (session != null) {
                session.invalidate();
            }
        }
    }
}
