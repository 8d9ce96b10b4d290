/*
 * Requests the server status. Four chaining setters record "block", "diagnostics",
 * "serverStateOnly" and "timeout" as request parameters, and handleResponse builds a
 * ServerStatusImpl from the whole reply.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.ServerStatus;
import com.ralvibex.commander.client.domain.impl.ServerStatusImpl;
import com.ralvibex.commander.client.requests.GetServerStatusRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ServerStatusCallback;

import org.jetbrains.annotations.NotNull;

class GetServerStatusRequestImpl extends AbstractCommanderRequest<com.ralvibex.commander.client.domain.ServerStatus, ServerStatusCallback>
    implements GetServerStatusRequest {
    GetServerStatusRequestImpl() {
        super("getServerStatus");
    }

    @Override
    public GetServerStatusRequest setBlock(final Boolean block) {
        setParameter("block", block);
        return this;
    }

    @Override
    public GetServerStatusRequest setDiagnostics(final Boolean diagnostics) {
        setParameter("diagnostics", diagnostics);
        return this;
    }

    @Override
    public GetServerStatusRequest setServerStateOnly(final Boolean serverStateOnly) {
        setParameter("serverStateOnly", serverStateOnly);
        return this;
    }

    /**
     * timeout is a boxed Integer, while the other three setters take Boolean; all four take
     * wrapper types, so any of them accepts null.
     */
    @Override
    public GetServerStatusRequest setTimeout(final Integer timeout) {
        setParameter("timeout", timeout);
        return this;
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // Unlike the single-object lookups, this wraps the whole reply with no child lookup and no
        // null branch, so the callback always receives a newly built ServerStatusImpl.
        m_callback.handleResponse(new ServerStatusImpl(response));
    }

}
