/*
 * Posts batches of commander requests for local time mode to a script served through a plugin URL,
 * and feeds the replies back to the inherited response handling. Each sent batch string is kept in
 * a map keyed by its GWT Request until onResponseReceived or onError removes it. A 200 reply is
 * parsed and its response and error elements are handled. A failed send, a transport error or a
 * non-200 status is turned into a synthetic error for each request in the batch, so every request
 * still gets an answer.
 */
package com.ralvibex.commander.gwt.client.protocol.xml;

import com.ralvibex.commander.client.ChainedCallback;
import com.ralvibex.commander.client.domain.BatchMode;
import com.ralvibex.commander.client.domain.TimeMode;
import com.ralvibex.commander.client.requests.CommanderRequest;
import com.ralvibex.commander.gwt.client.util.CommanderUrlBuilder;
import com.ralvibex.commander.gwt.client.util.XmlUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.Response;
import com.google.gwt.user.client.DOM;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.XMLParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

 class TimeQueryRequestManagerImpl extends AbstractCommanderXmlRequestManager implements RequestCallback {

    /**
     * Evaluated when the object is constructed, so the page must already hold an element with id
     * commanderBase. A content value of "/x/" yields "../../../../x/timequeryRequest.php".
     */
    @NonNls
    private final String m_scriptName = "../../../.." +
            DOM.getElementById("commanderBase").getAttribute("content") +
            "timequeryRequest.php";
    private static final int HTTP_OK = 200;
    /**
     * The batch sent with each HTTP request still awaiting its reply.
     */
    private final Map<Request, String> m_sentRequests = new HashMap<Request, String>();

    public void doRequest(@NotNull TimeMode timeMode, @Nullable BatchMode batchMode, @Nullable ChainedCallback completionCallback, CommanderRequest<?>... requests) {
        // Unlike the service manager, a null batch mode is rejected here; only local time with
        // parallel batching passes.
        if (timeMode == TimeMode.local && batchMode == BatchMode.parallel) {
            super.doRequest(timeMode, batchMode, completionCallback, requests);
            return;
        }
        throw new UnsupportedOperationException("Error: Misrouted requestManager or unsupported BatchMode. Only support BatchMode.PARALLEL right now. " +
                " value of timeMode:" + timeMode + " value of batchMode: " + batchMode);
    }

    public void onError(Request request, Throwable throwable) {
        // The batch is removed from the map before failing, so a late reply for the same Request
        // finds nothing.
        failRequests(m_sentRequests.remove(request), throwable.toString());
    }


    public void onResponseReceived(Request request, @NotNull Response response) {
        String requests = m_sentRequests.remove(request);
        // Only a 200 status carries responses. Any other status fails each request of the batch.
        if (response.getStatusCode() == HTTP_OK) {
            String responseText = response.getText();
            try {
                Document responseDocument = XMLParser.parse(responseText);
                Node responses = responseDocument.getDocumentElement();
                List<Node> responsesNodes = XmlUtil.getNodesByName(responses, "response");
                // Error elements are appended after all response elements, so for a root holding
                // an error then a response, the response is handled first.
                responsesNodes.addAll(XmlUtil.getNodesByName(responses, "error"));
                for (Node responseNode : responsesNodes) {
                    nodeHandleResponse(responseNode);
                }
            } catch (Exception e) {
                GWT.log(e.toString(), null);
            }
        } else {
            failRequests(requests, "HTTP " + response.getStatusCode() + " " + response.getStatusText());
        }
    }

    /**
     * Answers each request of the batch with an error, so its callback and the batch's completion
     * callback still run.
     */
    private void failRequests(@NotNull String requests, @NotNull String message) {
        // Each request element of the original batch gets an error element carrying its requestId,
        // code RequestFailed and the given message, handled as if the server had sent it.
        for (Node request : XmlUtil.getNodesByName(XMLParser.parse(requests).getDocumentElement(), "request")) {
            Element error = XmlUtil.createDocument("error");
            error.setAttribute("requestId", ((Element) request).getAttribute("requestId"));
            XmlUtil.createSimpleChild(error, "code", "RequestFailed");
            XmlUtil.createSimpleChild(error, "message", message);
            nodeHandleResponse(error);
        }
    }

    protected void reallyDoRequest(String requestString) {
        CommanderUrlBuilder urlBuilder = CommanderUrlBuilder.createPluginUrl("ArbitraryPlugin", "/" + m_scriptName);
        RequestBuilder reqBuilder = new RequestBuilder(RequestBuilder.POST, urlBuilder.buildString());
        try {
            // The map is keyed by the Request that sendRequest returns, which is the same object
            // later passed to onResponseReceived or onError. If sending throws, nothing is stored
            // and the batch is failed at once.
            m_sentRequests.put(reqBuilder.sendRequest(requestString, this), requestString);
        } catch (Exception e) {
            failRequests(requestString, e.toString());
        }
    }

    @NotNull
    public String[] getAdvisories() {
        throw new UnsupportedOperationException();
    }
}
