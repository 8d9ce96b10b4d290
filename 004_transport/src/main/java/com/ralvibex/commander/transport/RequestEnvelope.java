/*
 * Defines a chainable builder for a batch of Commander requests. Each configuring method returns a
 * RequestEnvelope so calls can be chained, and send() returns nothing, which ends the chain.
 */
package com.ralvibex.commander.transport;

import com.ralvibex.commander.client.domain.BatchMode;
import com.ralvibex.commander.client.requests.CommanderRequest;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An envelope in which the requests are sent to the Commander Server.
 *
 */
public interface RequestEnvelope
{

    RequestEnvelope addRequest(@NotNull CommanderRequest<?> request);

    RequestEnvelope setSessionId(@NonNls String sessionId);

    RequestEnvelope addRequests(@NotNull Collection<CommanderRequest<?> > requests);

    RequestEnvelope setBatchMode(BatchMode batchMode);

    RequestEnvelope setTimeout(int timeoutInSeconds);

    /**
     * Nullable, matching the nullable default format that CommanderServerImpl passes to each new
     * envelope.
     */
    RequestEnvelope setFormat(@Nullable RequestFormat format);

    RequestEnvelope setCompletionCallback(CompletionCallback completionCallback);

    void send();
}
