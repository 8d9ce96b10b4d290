/*
 * Sends batches of commander requests as one JSON array and routes each JSON reply back to the
 * request that asked for it. doRequest checks that every request has a callback. It then records
 * each request in m_pendingRequests under its request id, serializes it into the buffer, and ties
 * it to a RequestGroup when a completion callback is given. Last, it hands the whole array to the
 * subclass's reallyDoRequest. Replies come back one at a time through handleResponse, which finds
 * the request by id, removes it, and calls its success or error path.
 */
package com.ralvibex.commander.gwt.client.protocol.json;

import com.ralvibex.commander.client.ChainedCallback;
import com.ralvibex.commander.client.CommanderRequestFactory;
import com.ralvibex.commander.client.domain.BatchMode;
import com.ralvibex.commander.client.domain.TimeMode;
import com.ralvibex.commander.client.protocol.AbstractCommanderRequestManager;
import com.ralvibex.commander.client.protocol.CommanderRequestCallback;
import com.ralvibex.commander.client.requests.CommanderRequest;
import com.ralvibex.commander.client.requests.impl.CommanderRequestFactoryImpl;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractCommanderJsonRequestManager extends AbstractCommanderRequestManager {

    @NotNull
    private final CommanderRequestFactory m_requestFactory = new CommanderRequestFactoryImpl();

    protected AbstractCommanderJsonRequestManager() {
    }

    @Override
    public void doRequest(@NotNull final TimeMode timeMode, final @Nullable BatchMode batchMode, @Nullable final ChainedCallback completionCallback, final @Nullable
    CommanderRequest<?>... requests) {

        // With a completion callback but nothing to send, no request goes out. The callback is
        // still scheduled as a deferred command, so it fires asynchronously after this call
        // returns rather than inside it.
        if (completionCallback != null && (requests == null || requests.length == 0)) {
            // just schedule the completion callback

            Scheduler.get().scheduleDeferred(new Command() {
                public void execute() {
                    completionCallback.onComplete();
                }
            });
            return;
        }

        JSONArray requestBuffer = new JSONArray();

        if (requests != null) {
            // Validation runs before anything is registered or serialized. One request without a
            // callback therefore aborts the whole batch: none of the requests are sent or left
            // pending.
            for (CommanderRequest<?> request : requests) {
            if (!request.hasCallback()) {
                Window.alert("request " + request + " has not been defined with a callback!");
                    return;
            }

        }
        }
        RequestGroup reqGroup = null;
        // requests cannot be null here, because the early return above already handled a callback
        // with no requests. The group is sized to the full request count.
        if (completionCallback != null) {
            reqGroup = new RequestGroup(requests.length, completionCallback);
        }
        if (requests != null) {
        for (CommanderRequest<?> request : requests) {
            String requestId = request.getRequestId();
            // Registering under the request id before sending is what lets handleResponse find the
            // callback when the reply arrives.
            m_pendingRequests.put(requestId, request);
            requestBuffer.set(requestBuffer.size(), RequestSerializer.serialize(request));
                if (reqGroup != null) {
                    addRequestToRequestGroup(requestId, reqGroup);
        }
        }
        }
            // With neither a completion callback nor requests, this still sends an empty array.
            reallyDoRequest(requestBuffer);
    }

    protected abstract void reallyDoRequest(JSONArray request);


    /**
     * Replies without a requestId are ignored. The pending entry is removed before the callback
     * runs, so each id is answered at most once. For a reply carrying an error child, the
     * requestId is copied into that error object before handleError, because the error object
     * alone would not say which request failed.
     */
    void handleResponse(JavaScriptObject response) {
        CommanderObjectJsImpl jsonResponse = response.cast();
        String requestId = jsonResponse.get("requestId");
        if (requestId != null) {
            CommanderRequestCallback callback = (CommanderRequestCallback) m_pendingRequests.remove(requestId);
            try {
                if (jsonResponse.getChild("error") == null) {
                    callback.handleResponse(jsonResponse);
                } else {
                    CommanderObjectJsImpl error = jsonResponse.getChild("error");
                    assert error != null;
                    error.put("requestId", jsonResponse.get("requestId"));

                    callback.handleError(error);
                }
            } catch (Exception e) {
                GWT.log("Exception:", e);
                Window.alert(e.getClass() + ": " + e.getMessage());
            }
            handleRequestGroup(requestId);

        }
    }

    @Override
    @NotNull
    public CommanderRequestFactory getRequestFactory() {
        return m_requestFactory;
    }
}
