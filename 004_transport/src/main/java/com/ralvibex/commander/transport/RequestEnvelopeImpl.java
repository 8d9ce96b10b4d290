/*
 * Collects commander requests and envelope settings through chained setters, then on send wraps
 * every request in one XML requests document and posts it to the peer's /commander path as an NIO
 * request. The reply is handled by a RawRequestCallback built from the parser, this envelope's
 * request list and its completion callback. Settings are read only when send runs, so all setters
 * and additions must happen before it.
 */
package com.ralvibex.commander.transport;

import com.ralvibex.commander.client.domain.BatchMode;
import com.ralvibex.commander.client.protocol.RequestSerializer;
import com.ralvibex.commander.client.requests.CommanderRequest;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.nio.NIOCallback;
import com.ralvibex.nio.NIORequest;
import com.ralvibex.nio.NIORequestFactory;
import com.ralvibex.nio.Peer;
import com.ralvibex.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import org.dom4j.io.SAXReader;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RequestEnvelopeImpl implements RequestEnvelope {

    private static final Log log = LogFactory.getLog(RequestEnvelopeImpl.class);
    /**
     * Shared by every envelope in the process, so each send gets its own numeric suffix; the first
     * id made is "crm-1".
     */
    private static final AtomicInteger s_idCounter  = new AtomicInteger(0);

    /**
     * @param server Peer to send the request to.
     * @param nioRequestFactory   NIO request factory
     * @param xmlParser           XML parser
     * @param xmlSerializer       XML request serializer
     * @param requestFormat       Format used for the request
     */
    public RequestEnvelopeImpl(@NotNull Peer server, @NotNull NIORequestFactory nioRequestFactory, @NotNull SAXReader xmlParser, @NotNull RequestSerializer xmlSerializer, RequestFormat requestFormat) {
        m_requests = new ArrayList<CommanderRequest<?>>();
        // Timeout is in seconds; reallyDoRequest multiplies it by 1000, so the default 180 becomes
        // 180000.
        m_timeout = 180;
        m_server = server;
        m_nioRequestFactory = nioRequestFactory;
        m_xmlParser = xmlParser;
        m_xmlSerializer = xmlSerializer;
        m_format = requestFormat;
    }

    @NotNull
    private final Peer m_server;
    @NotNull
    private final NIORequestFactory m_nioRequestFactory;
    @NotNull
    private final SAXReader m_xmlParser;
    @NotNull
    private final RequestSerializer m_xmlSerializer;
    @NotNull
    private final Collection<CommanderRequest<?>> m_requests;
    /**
     * A value of zero or less leaves out the timeout attribute but is still passed on, times 1000,
     * as the NIO timeout.
     */
    private int m_timeout;
    @Nullable
    private String m_sessionId;
    @Nullable
    private BatchMode m_batchMode;
    @Nullable
    private CompletionCallback m_completionCallback;
    @Nullable
    private RequestFormat m_format;

    /**
     * Duplicates are not filtered; the same request added twice is serialized twice.
     */
    public RequestEnvelope addRequest(@NotNull CommanderRequest<?> request) {
        m_requests.add(request);
        return this;
    }

    public RequestEnvelope addRequests(@NotNull Collection<CommanderRequest<?>> requests) {
        m_requests.addAll(requests);
        return this;
    }

    public void send() {

        // If completion callback is specified and request count == 0, perform immediate success callback.
        if (m_completionCallback != null && m_requests.isEmpty()) {
            m_completionCallback.onSuccess(null);
            return;
        }

        // Check that all requests specified at least some type of callback.
        for (CommanderRequest<?> request : m_requests) {
            // Checked before anything is serialized, so one request without callbacks aborts the
            // whole envelope and nothing is sent.
            if (!request.hasCallback()) {
                throw new RuntimeException("request " + request +" does not specify any callbacks!");
            }
        }

        // With no requests and no completion callback, execution reaches here and an envelope with
        // no request children is still sent.
        final String requestString = makeStringRequest();
        reallyDoRequest(requestString);
    }

    String makeStringRequest() {
        // MAKE REQUEST
        final StringBuilder requestBuffer = new StringBuilder();
        // Example: timeout 180, session "abc" and no batch mode give <requests version="2.2"
        // timeout="180" sessionId="abc">; values are appended as they are.
        requestBuffer.append("<requests version=\"2.2\"");
        if (m_timeout > 0){
            requestBuffer.append(" timeout=\"").append(m_timeout).append("\"");
        }
        if (!StringUtil.isEmpty(m_sessionId)){
            requestBuffer.append(" sessionId=\"").append(m_sessionId).append("\"");
        }
        if (m_batchMode != null){
            requestBuffer.append(" mode=\"").append(m_batchMode.name()).append("\"");
        }
        requestBuffer.append(">");
        // A null format falls through to XML; only json is refused, after the header has been
        // built.
        if (m_format == RequestFormat.json) {
            throw new UnsupportedOperationException("JSON not supported yet!");
        }

        for (CommanderRequest<?> request : m_requests){
            // Each fragment is appended directly, with nothing between requests.
            requestBuffer.append(m_xmlSerializer.serialize(request));
        }
        requestBuffer.append("</requests>");
        return requestBuffer.toString();
    }

    void reallyDoRequest(@NonNls String request) {
        // The callback takes the completion callback as it is now; setting another one afterwards
        // does not reach this send.
        final NIOCallback cb = new RawRequestCallback(m_xmlParser, m_requests, m_completionCallback);
        // With the counter at 6 the id is "crm-7"; the timeout of 180 seconds becomes 180000.
        final NIORequest nioRequest = m_nioRequestFactory.createPostRequest("/commander", String.format("crm-%d", s_idCounter.incrementAndGet()), request, cb, m_timeout * 1000);
        if (log.isDebugEnabled()){
            log.debug("Sending request to server %s:%d:\n%s", m_server.getHost(), m_server.getPort(), request );
        }

        try {
            m_server.send(nioRequest);

        } catch (InterruptedException e) {
            log.info(e.getMessage());
            if (m_completionCallback != null){
                m_completionCallback.onError(e);
            }
        }
    }

    public RequestEnvelope setBatchMode(BatchMode batchMode) {
        m_batchMode = batchMode;
        return this;
    }

    public RequestEnvelope setCompletionCallback(CompletionCallback completionCallback) {
        m_completionCallback = completionCallback;
        return this;
    }

    public RequestEnvelope setFormat(@Nullable RequestFormat format) {
        m_format = format;
        return this;
    }

    public RequestEnvelope setSessionId(String sessionId) {
        m_sessionId = sessionId;
        return this;
    }

    public RequestEnvelope setTimeout(int timeout) {
        m_timeout = timeout;
        return this;
    }
}
