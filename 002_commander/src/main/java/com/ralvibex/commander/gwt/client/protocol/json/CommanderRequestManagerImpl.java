/*
 * Routes commander request batches through a JsonCommanderRequestService. It accepts only server
 * time mode with parallel or unspecified batch mode, and passes those to the parent's batching.
 * The resulting JSON array is sent as text, and each object in the reply array is dispatched in
 * order to the parent's handleResponse.
 */
package com.ralvibex.commander.gwt.client.protocol.json;

import com.ralvibex.commander.client.ChainedCallback;
import com.ralvibex.commander.client.domain.BatchMode;
import com.ralvibex.commander.client.domain.TimeMode;
import com.ralvibex.commander.client.requests.CommanderRequest;
import com.ralvibex.commander.gwt.client.IssuedJsonRequest;
import com.ralvibex.commander.gwt.client.JsonCommanderRequestService;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.json.client.JSONArray;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommanderRequestManagerImpl extends AbstractCommanderJsonRequestManager {

    final JsonCommanderRequestService m_service;

    public CommanderRequestManagerImpl(JsonCommanderRequestService service) {
        m_service = service;
    }

    @Override
    public void doRequest(@NotNull TimeMode timeMode, @Nullable BatchMode batchMode, ChainedCallback completionCallback, CommanderRequest<?>... requests) {
        // Any other combination throws instead of sending, so callers must not route other time or
        // batch modes here.
        if (timeMode.equals(TimeMode.server) && (batchMode == null || batchMode.equals(BatchMode.parallel))) {
            super.doRequest(timeMode, batchMode, completionCallback, requests);
            return;
        }

        throw new UnsupportedOperationException("Error: Misrouted requestManager or unsupported BatchMode. Only support BatchMode.PARALLEL right now.  value of timeMode:" + timeMode  + " value of batchMode: " + batchMode);
    }

    @Override
    protected void reallyDoRequest(@NotNull JSONArray request) {
        // The array is sent as its JSON text. The reply must be an array whose elements are all
        // objects, since each is unwrapped with isObject() and matched to its request by id.
        IssuedJsonRequest.issueRequest(m_service, request.toString(), new IssuedJsonRequest.JsonResponseCallback() {
            @Override
            public void handleResponse(String requests, JavaScriptObject responses) {
                JSONArray jsonResponses = new JSONArray(responses);
                for (int i = 0; i < jsonResponses.size(); i++) {
                    CommanderRequestManagerImpl.this.handleResponse( jsonResponses.get(i).isObject().getJavaScriptObject());
                }
            }
        }, 0);
    }

    @Override
    @NotNull
    public String[] getAdvisories() {
        return new String[0];
    }
}
