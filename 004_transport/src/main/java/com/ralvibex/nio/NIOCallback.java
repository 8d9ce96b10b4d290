package com.ralvibex.nio;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Receives the events of one request: submit, the response status and headers, each body chunk in
 * arrival order, an error if one happens, and always onFinally last.
 */
public interface NIOCallback {
    void onSubmit(NIORequest request) throws InterruptedException;

    void onResponseBegin(NIORequest request, int statusCode, Map<String, String> responseHeaders);

    void onResponseChunk(ByteBuffer chunk);

    void onError(NIORequest request, Throwable ex) throws InterruptedException;

    void onFinally(NIORequest request) throws InterruptedException;
}
