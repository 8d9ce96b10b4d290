package com.ralvibex.nio;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.net.http.HttpClient;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out peers that share one HTTP client.
 */
public class TransportManager {
    @NotNull private final HttpClient m_client = HttpClient.newBuilder()
            .version(HttpClient.Version.HTTP_1_1)
            .build();

    /**
     * @throws UnknownHostException when the host name does not resolve
     */
    @NotNull
    public Peer getPeer(@NotNull String host, int port, ConnectionType type) throws UnknownHostException {
        InetAddress.getByName(host);
        return new Peer(m_client, host, port, type == null ? ConnectionType.http : type);
    }
}
