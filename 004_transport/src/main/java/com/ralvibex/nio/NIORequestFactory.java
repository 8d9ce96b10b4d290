package com.ralvibex.nio;

import org.jetbrains.annotations.NotNull;

public class NIORequestFactory {

    /**
     * @param timeoutMillis time allowed for the response to begin; zero or less means no limit
     */
    @NotNull
    public NIORequest createPostRequest(@NotNull String path, @NotNull String requestId, @NotNull String body,
                                        @NotNull NIOCallback callback, int timeoutMillis) {
        return new NIORequest("POST", path, requestId, body, callback, timeoutMillis);
    }
}
