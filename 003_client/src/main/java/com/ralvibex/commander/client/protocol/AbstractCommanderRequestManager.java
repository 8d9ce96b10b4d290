/*
 * Routes the convenience doRequest overloads into the single varargs doRequest(TimeMode,
 * BatchMode, ChainedCallback, CommanderRequest...) call, filling in the default time mode and a
 * null batch mode. It also tracks request groups. A subclass registers one shared RequestGroup
 * under each request id and reports each finished id. The group fires its completion callback once
 * its count of outstanding requests reaches zero.
 */
package com.ralvibex.commander.client.protocol;

import com.ralvibex.commander.client.ChainedCallback;
import com.ralvibex.commander.client.CommanderRequestManager;
import com.ralvibex.commander.client.domain.BatchMode;
import com.ralvibex.commander.client.domain.TimeMode;
import com.ralvibex.commander.client.requests.CommanderRequest;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract request manager
 */
public abstract class AbstractCommanderRequestManager implements CommanderRequestManager {

    protected Map<String, CommanderRequest<?>> m_pendingRequests = new HashMap<String, CommanderRequest<?>>();

    private final Map<String, RequestGroup> m_requestGroups = new HashMap<String, RequestGroup>();

    private final TimeMode m_defaultTimeMode;

    /**
     * Counts the outstanding requests of one batch, and the starting count should equal the number
     * of ids registered for it. For example, 3 ids and 3 completions count down 2, 1, 0 and fire
     * the callback once on the last one.
     */
    protected static final class RequestGroup {
        private int m_requestCount;
        private final ChainedCallback m_completionCallback;

        public RequestGroup(int requestCount, ChainedCallback completionCallback) {
            m_requestCount = requestCount;
            m_completionCallback = completionCallback;
        }

        void completeRequest() {
            m_requestCount--;
            if (m_requestCount == 0 && m_completionCallback != null) {
                m_completionCallback.onComplete();
            }
        }
    }

    protected AbstractCommanderRequestManager() {
        this(TimeMode.server);
    }

    protected AbstractCommanderRequestManager(TimeMode defaultTimeMode) {
        m_defaultTimeMode = defaultTimeMode;
    }

    @Override
    public final void doRequest(@NotNull CommanderRequest<?> request) {
        doRequest(m_defaultTimeMode, null /* batchMode */, null /* completionCallback */, request);
    }

    @Override
    public final void doRequest(@NotNull ChainedCallback completionCallback, CommanderRequest<?>... requests) {
        doRequest(m_defaultTimeMode, null /* batchMode */, completionCallback, requests);
    }

    @Override
    public final void doRequest(@NotNull ChainedCallback completionCallback, Collection<CommanderRequest<?>> requests) {
        // Converting the collection to an array lets the collection overloads share the varargs
        // path.
        doRequest(m_defaultTimeMode, null /* batchMode */, completionCallback, requests.toArray(new CommanderRequest[requests.size()]));
    }

    @Override
    public final void doRequest(@NotNull TimeMode timeMode, @NotNull BatchMode batchMode, @NotNull ChainedCallback completionCallback,
                                Collection<CommanderRequest<?>> requests) {
        doRequest(timeMode, batchMode, completionCallback, requests.toArray(new CommanderRequest[requests.size()]));
    }

    protected final void addRequestToRequestGroup(String requestId, RequestGroup group) {
        // A later put with the same id replaces the group stored earlier for that id.
        m_requestGroups.put(requestId, group);
    }

    protected final void handleRequestGroup(String requestId) {
        // Removing the entry means a second report for the same id finds nothing, so it cannot
        // count the group down twice.
        final RequestGroup reqGroup = m_requestGroups.remove(requestId);
        if (reqGroup != null) {
            reqGroup.completeRequest();
        }
    }

}
