package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;
import com.ralvibex.util.SystemUtil;

/**
 * Where the server takes requests, the ports of the settings "COMMANDER_PORT" (HTTP, 8000 by
 * default) and "COMMANDER_HTTPS_PORT" (8443), and how its messages are delivered: through the
 * cluster's message queue when the server is a node of a cluster, else within the server.
 */
@InfosetType(unwrap = true)
public class ServerInfo {
    private final int m_httpPort;
    private final int m_httpsPort;

    public ServerInfo(int httpPort, int httpsPort) {
        m_httpPort = httpPort;
        m_httpsPort = httpsPort;
    }

    @Infoset
    public int getHttpPort() {
        return m_httpPort;
    }

    @Infoset
    public int getHttpsPort() {
        return m_httpsPort;
    }

    @Infoset
    public boolean isClustered() {
        return SystemUtil.isCluster();
    }
}
