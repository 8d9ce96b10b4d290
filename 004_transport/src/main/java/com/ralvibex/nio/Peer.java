/*
 * Sends NIORequests to one host and port through a shared JDK HttpClient and reports the outcome
 * to each request's NIOCallback. send builds the URI, calls onSubmit on the caller's thread, then
 * hands the request to sendAsync. When the headers arrive, onResponseBegin fires and
 * ChunkSubscriber passes each body buffer to onResponseChunk. On completion, onError runs if the
 * call failed, then onFinally runs.
 */
package com.ralvibex.nio;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Flow;

import org.jetbrains.annotations.NotNull;

/**
 * A server reached over HTTP at host:port. {@link #send} returns at once; the request's callback
 * gets the response as it arrives, on the HTTP client's threads.
 */
public class Peer {
    @NotNull private final HttpClient m_client;
    @NotNull private final String m_host;
    private final int m_port;
    @NotNull private final ConnectionType m_type;

    Peer(@NotNull HttpClient client, @NotNull String host, int port, @NotNull ConnectionType type) {
        m_client = client;
        m_host = host;
        m_port = port;
        m_type = type;
    }

    @NotNull
    public String getHost() {
        return m_host;
    }

    public int getPort() {
        return m_port;
    }

    public void send(@NotNull final NIORequest request) throws InterruptedException {
        final NIOCallback callback = request.getCallback();
        final HttpRequest.Builder builder = HttpRequest.newBuilder(
                        URI.create(m_type.name() + "://" + m_host + ":" + m_port + request.getPath()))
                .method(request.getMethod(), HttpRequest.BodyPublishers.ofString(request.getBody(), StandardCharsets.UTF_8))
                .header("Content-Type", "text/xml; charset=UTF-8");
        // Zero or a negative value sets no timeout on this request.
        if (request.getTimeoutMillis() > 0) {
            builder.timeout(Duration.ofMillis(request.getTimeoutMillis()));
        }
        // Runs before the request is handed to the client; if it throws InterruptedException,
        // nothing is sent.
        callback.onSubmit(request);
        m_client.sendAsync(builder.build(), responseInfo -> {
            final Map<String, String> headers = new LinkedHashMap<>();
            // A repeated header's values are joined with commas into one entry, for example two
            // Set-Cookie values become "a,b".
            responseInfo.headers().map().forEach((name, values) -> headers.put(name, String.join(",", values)));
            callback.onResponseBegin(request, responseInfo.statusCode(), headers);
            return HttpResponse.BodySubscribers.fromSubscriber(new ChunkSubscriber(callback));
        }).whenComplete((response, failure) -> {
            try {
                if (failure != null) {
                    // Failures of the async call may arrive wrapped in CompletionException; the
                    // cause is unwrapped so the callback sees the underlying error.
                    callback.onError(request, failure instanceof CompletionException && failure.getCause() != null
                            ? failure.getCause() : failure);
                }
                callback.onFinally(request);
            } catch (InterruptedException e) {
                // The exception cannot leave the completion handler, so the interrupt flag is
                // restored instead.
                Thread.currentThread().interrupt();
            }
        });
    }

    @Override
    public String toString() {
        return m_type + "://" + m_host + ":" + m_port;
    }

    private static class ChunkSubscriber implements Flow.Subscriber<List<ByteBuffer>> {
        @NotNull private final NIOCallback m_callback;

        ChunkSubscriber(@NotNull NIOCallback callback) {
            m_callback = callback;
        }

        @Override
        public void onSubscribe(Flow.Subscription subscription) {
            // Requests unbounded demand, so body buffers are pushed as they arrive, with no
            // backpressure.
            subscription.request(Long.MAX_VALUE);
        }

        @Override
        public void onNext(List<ByteBuffer> chunks) {
            for (ByteBuffer chunk : chunks) {
                m_callback.onResponseChunk(chunk);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            // The response future fails too, and reports it.
        }

        @Override
        public void onComplete() {
        }
    }
}
