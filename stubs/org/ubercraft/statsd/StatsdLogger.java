// Stand-in for the statsd client library, which no package registry serves: only the members the
// server calls, sending each value as one statsd line over UDP.
package org.ubercraft.statsd;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Sends the statistics of one key to a statsd server.
 */
public class StatsdLogger {
    private final String m_key;
    private final String m_host;
    private final int m_port;

    public StatsdLogger(String key, String host, int port) {
        m_key = key;
        m_host = host;
        m_port = port;
    }

    public void infoCount() {
        infoCount(1);
    }

    public void infoCount(long count) {
        send(count + "|c");
    }

    public void infoGauge(int value) {
        send(value + "|g");
    }

    public void infoTime(long millis) {
        send(millis + "|ms");
    }

    private void send(String value) {
        byte[] line = (m_key + ":" + value).getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(line, line.length, InetAddress.getByName(m_host), m_port));
        } catch (IOException e) {
            // Statistics are best effort: a statsd server that cannot be reached loses them.
        }
    }
}
