/*
 * Holds, in final fields, the method, path, body, callback and timeout of one request. Peer reads
 * them through the package-private getters when it builds and sends the HTTP call. The request id
 * is used only by toString, for logging.
 */
package com.ralvibex.nio;

import org.jetbrains.annotations.NotNull;

/**
 * One HTTP request waiting to be sent to a {@link Peer}, with the callback that gets its events.
 */
public class NIORequest {
    @NotNull private final String m_method;
    @NotNull private final String m_path;
    @NotNull private final String m_requestId;
    @NotNull private final String m_body;
    @NotNull private final NIOCallback m_callback;
    /**
     * In milliseconds; Peer sets a timeout on the HTTP request only when this is above zero.
     */
    private final int m_timeoutMillis;

    NIORequest(@NotNull String method, @NotNull String path, @NotNull String requestId, @NotNull String body,
               @NotNull NIOCallback callback, int timeoutMillis) {
        m_method = method;
        m_path = path;
        m_requestId = requestId;
        m_body = body;
        m_callback = callback;
        m_timeoutMillis = timeoutMillis;
    }

    @NotNull String getMethod() {
        return m_method;
    }

    @NotNull String getPath() {
        return m_path;
    }

    @NotNull String getBody() {
        return m_body;
    }

    @NotNull NIOCallback getCallback() {
        return m_callback;
    }

    int getTimeoutMillis() {
        return m_timeoutMillis;
    }

    @Override
    public String toString() {
        // For example, method POST, path /commander and id r1 give "POST /commander [r1]".
        return m_method + " " + m_path + " [" + m_requestId + "]";
    }
}
