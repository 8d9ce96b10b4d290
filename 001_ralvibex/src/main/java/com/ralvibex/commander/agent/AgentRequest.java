package com.ralvibex.commander.agent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.http.HttpTimeoutException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A request sent to an agent, whose answer comes later.
 */
public class AgentRequest<T> {
    @NotNull private final CompletableFuture<T> m_answer;

    public AgentRequest(@NotNull CompletableFuture<T> answer) {
        m_answer = answer;
    }

    /**
     * Waits at most the time for the answer.
     *
     * @return the agent's answer (null for a request that has none)
     * @throws UncheckedIOException when the agent could not be reached, refused the request or did
     *         not answer in time
     */
    @Nullable
    public T await(long timeout, @NotNull TimeUnit unit) throws InterruptedException {
        try {
            return m_answer.get(timeout, unit);
        } catch (TimeoutException e) {
            throw new UncheckedIOException(new HttpTimeoutException("The agent did not answer within " + unit.toMillis(timeout) + " ms"));
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            throw new UncheckedIOException(cause instanceof IOException ? (IOException) cause : new IOException(cause));
        }
    }
}
