/*
 * Test request manager that records every request it is given and answers requests from canned XML
 * responses. doRequest keeps the request objects and then delegates to the base class, while
 * reallyDoRequest keeps each XML string it receives. For every <request> element whose requestId
 * has queued responses, it parses the oldest one and passes it to the callback registered under
 * that id. The callCallback overloads and callErrorCallback let a test answer a pending request
 * directly with a domain object or an error, then call handleRequestGroup for that id.
 * clearIssuedRequests and clearResponses reset the recorded and queued state between cases.
 */
package com.ralvibex.commander.gwt.client.test;

import com.ralvibex.commander.client.ChainedCallback;
import com.ralvibex.commander.client.domain.ActualParameter;
import com.ralvibex.commander.client.domain.BatchMode;
import com.ralvibex.commander.client.domain.EmailConfiguration;
import com.ralvibex.commander.client.domain.Property;
import com.ralvibex.commander.client.domain.PropertySheet;
import com.ralvibex.commander.client.domain.Repository;
import com.ralvibex.commander.client.domain.ServerStatus;
import com.ralvibex.commander.client.domain.TimeMode;
import com.ralvibex.commander.client.domain.TransitionDefinition;
import com.ralvibex.commander.client.domain.Workflow;
import com.ralvibex.commander.client.domain.Zone;
import com.ralvibex.commander.client.protocol.CommanderRequestCallback;
import com.ralvibex.commander.client.protocol.CommanderRequestImpl;
import com.ralvibex.commander.client.requests.CommanderRequest;
import com.ralvibex.commander.client.responses.ActualParameterListCallback;
import com.ralvibex.commander.client.responses.CommanderError;
import com.ralvibex.commander.client.responses.CommanderErrorHandler;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;
import com.ralvibex.commander.client.responses.EmailConfigurationCallback;
import com.ralvibex.commander.client.responses.PropertyCallback;
import com.ralvibex.commander.client.responses.PropertySheetCallback;
import com.ralvibex.commander.client.responses.RepositoryCallback;
import com.ralvibex.commander.client.responses.ServerStatusCallback;
import com.ralvibex.commander.client.responses.TransitionDefinitionListCallback;
import com.ralvibex.commander.client.responses.WorkflowCallback;
import com.ralvibex.commander.client.responses.ZoneListCallback;
import com.ralvibex.commander.gwt.client.protocol.xml.AbstractCommanderXmlRequestManager;
import com.ralvibex.commander.gwt.client.protocol.xml.CommanderObjectImpl;
import com.ralvibex.commander.gwt.client.util.XmlUtil;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommanderRequestManagerTestImpl extends AbstractCommanderXmlRequestManager {
    /**
     * Shared zero-length array that getAdvisories returns, so no advisories are ever reported and
     * no array is allocated per call.
     */
    private static final String[] EMPTY_ARRAY = new String[0];

    /**
     * Raw XML strings passed to reallyDoRequest, one entry per call; a single entry can hold
     * several <request> elements.
     */
    @NotNull private final List<String> m_issuedRequests = new ArrayList<String>();
    /**
     * Request objects from each doRequest call, in the order they were passed.
     */
    @NotNull private final List<CommanderRequest<?>> m_issuedRequestsObjects = new ArrayList<CommanderRequest<?>>();

    /**
     * Canned XML responses per requestId, used oldest first: each matching request removes the
     * entry at index 0 and answers with it, so two queued strings answer two requests with that
     * id.
     */
    @NotNull private final Map<String, List<String>> m_queuedResponses = new HashMap<String, List<String>>();
    /**
     * Callbacks keyed by requestId that handleRequest answers; callers can fill it through
     * getRequestCallbacks.
     */
    @NotNull private final Map<String, CommanderRequestCallback> m_commanderRequestCallbacks = new HashMap<String, CommanderRequestCallback>();

    /**
     * Finds the pending request by id, casts its callback to PropertySheetCallback and delivers
     * the sheet, which may be null; the cast throws ClassCastException if that request expects
     * another type. The overloads below follow the same steps for their own callback types.
     */
    public void callCallback(final String requestId,  @Nullable final PropertySheet response) {
        final CommanderErrorHandler callback = m_pendingRequests.get(requestId).getCallback();
        ((PropertySheetCallback) callback).handleResponse(response);
        handleRequestGroup(requestId);
    }

    public void callCallback(final String requestId,  @Nullable final Property response) {
        final CommanderErrorHandler callback = m_pendingRequests.get(requestId).getCallback();
        ((PropertyCallback) callback).handleResponse(response);
        handleRequestGroup(requestId);
    }

    public void callCallback(final String requestId,  @Nullable final Workflow response) {
        final CommanderErrorHandler callback = m_pendingRequests.get(requestId).getCallback();
        ((WorkflowCallback) callback).handleResponse(response);
        handleRequestGroup(requestId);
    }

    public void callCallback(final String requestId,  @Nullable final ServerStatus response) {
        final CommanderErrorHandler callback = m_pendingRequests.get(requestId).getCallback();
        ((ServerStatusCallback) callback).handleResponse(response);
        handleRequestGroup(requestId);
    }

    public void callCallback(final String requestId,  @Nullable final Repository response) {
        final CommanderErrorHandler callback = m_pendingRequests.get(requestId).getCallback();
        ((RepositoryCallback) callback).handleResponse(response);
        handleRequestGroup(requestId);
    }

    public void callCallback(final String requestId, @Nullable final EmailConfiguration response) {
        final CommanderErrorHandler callback = m_pendingRequests.get(requestId).getCallback();
        ((EmailConfigurationCallback) callback).handleResponse(response);
        handleRequestGroup(requestId);
    }

    public void callCallback(final String requestId,  @Nullable final CommanderObject response) {
        final CommanderErrorHandler callback = m_pendingRequests.get(requestId).getCallback();
        ((CommanderObjectCallback) callback).handleResponse(response);
        handleRequestGroup(requestId);
    }

    /**
     * The unused element-typed argument only tells this overload apart from the other list
     * overloads, because List<ActualParameter>, List<TransitionDefinition> and List<Zone> all
     * erase to List; call it as callCallback(id, (ActualParameter) null, list).
     */
    public void callCallback(final String requestId, @Nullable final ActualParameter dummy,
                             @Nullable final List<ActualParameter> response) {
        final CommanderErrorHandler callback = m_pendingRequests.get(requestId).getCallback();
        ((ActualParameterListCallback) callback).handleResponse(response);
        handleRequestGroup(requestId);
    }

    /**
     * The TransitionDefinition argument only selects this overload; pass (TransitionDefinition)
     * null.
     */
    public void callCallback(final String requestId, @Nullable final TransitionDefinition dummy,
                             @Nullable final List<TransitionDefinition> response) {
        final CommanderErrorHandler callback = m_pendingRequests.get(requestId).getCallback();
        ((TransitionDefinitionListCallback) callback).handleResponse(response);
        handleRequestGroup(requestId);
    }

    /**
     * The Zone argument only selects this overload; pass (Zone) null.
     */
    public void callCallback(final String requestId, @Nullable final Zone dummy,
                             @Nullable final List<Zone> response) {
        final CommanderErrorHandler callback = m_pendingRequests.get(requestId).getCallback();
        ((ZoneListCallback) callback).handleResponse(response);
        handleRequestGroup(requestId);
    }

    public <T> void  callErrorCallback(final String requestId, final CommanderError error) {
        // The pending request must be a CommanderRequestImpl, or this cast throws before any error
        // is delivered.
        final CommanderRequestImpl request = (CommanderRequestImpl) m_pendingRequests.get(requestId);
        request.callErrorCallback(error);
        handleRequestGroup(requestId);
    }

    /**
     * Clears both records together so the XML strings and the request objects stay in step.
     */
    public void clearIssuedRequests() {
        m_issuedRequests.clear();
        m_issuedRequestsObjects.clear();
    }

    /**
     * Drops every queued response; callbacks registered in the callback map are kept.
     */
    public void  clearResponses() {
        m_queuedResponses.clear();
    }

    @Override
    public void doRequest(@NotNull TimeMode timeMode, @Nullable BatchMode batchMode, @Nullable ChainedCallback completionCallback, CommanderRequest <?>... requests){
        // Records the objects before delegating, so they are listed in argument order ahead of
        // anything the base class does with them.
        Collections.addAll(m_issuedRequestsObjects, requests);
        super.doRequest(timeMode, batchMode, completionCallback, requests);
    }

    @Override
    protected void reallyDoRequest(final String request) {
        // Keeps the XML string, then answers each <request> element under the document root in
        // turn; elements with no queued response get no answer.
        m_issuedRequests.add(request);
        Node requestsDocument = XMLParser.parse(request).getDocumentElement();
        List<Node> requests = XmlUtil.getNodesByName(requestsDocument, "request");
        for (Node node : requests) {
            handleRequest(node);
        }
    }

    private void handleRequest(@NotNull final Node request) {
        // Each <request> element must carry a requestId attribute, because the value is read
        // without a null check.
        String requestId = request.getAttributes().getNamedItem("requestId").getNodeValue();
        if (m_queuedResponses.containsKey(requestId)) {
            // Takes the oldest queued response for this id; an empty list makes remove(0) throw
            // IndexOutOfBoundsException. A callback must also be registered under the same id for
            // the call below.
            String responseString = m_queuedResponses.get(requestId).remove(0);
            Node responseNode = XMLParser.parse(responseString).getDocumentElement();
            final CommanderRequestCallback callback = m_commanderRequestCallbacks.get(requestId);

            CommanderObject commanderObject = new CommanderObjectImpl(responseNode);
            // A response whose root element is named error goes to handleError, and any other root
            // goes to handleResponse; for example <error> reaches handleError and <response>
            // reaches handleResponse.
            if ("error".equals(responseNode.getNodeName())) {
                callback.handleError(commanderObject);
            } else {
                callback.handleResponse(commanderObject);
            }
        }
    }
    
    @Override
    @NotNull
    public String[] getAdvisories() {
        return EMPTY_ARRAY;  
    }

    /**
     * Returns the live list rather than a copy, so later requests show up in it and changes the
     * caller makes alter the record.
     */
    @NotNull
    public List<String> getIssuedRequests() {
        return m_issuedRequests;
    }

    @NotNull
    public List<CommanderRequest<?>> getIssuedRequestsObjects() {
        return m_issuedRequestsObjects;
    }

    /**
     * Live map: a callback put here under a requestId is the one handleRequest uses for that id.
     */
    @NotNull
    public Map<String, CommanderRequestCallback> getRequestCallbacks() {
        return m_commanderRequestCallbacks;
    }
}
