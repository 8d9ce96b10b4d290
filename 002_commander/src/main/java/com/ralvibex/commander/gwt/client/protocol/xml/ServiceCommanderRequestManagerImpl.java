/*
 * Sends batches of commander requests through an XmlCommanderRequestService instead of plain HTTP,
 * and accepts only server time mode with a parallel or absent batch mode. The inherited doRequest
 * builds the batch string and hands it to reallyDoRequest. reallyDoRequest rejects batches that
 * need display operands, then issues the batch. The reply arrives as one string; its root
 * element's children are passed one by one to the inherited per-node handler. getAdvisories
 * returns the text of each advisory element.
 */
package com.ralvibex.commander.gwt.client.protocol.xml;

import com.ralvibex.commander.client.ChainedCallback;
import com.ralvibex.commander.client.domain.BatchMode;
import com.ralvibex.commander.client.domain.TimeMode;
import com.ralvibex.commander.client.requests.CommanderRequest;
import com.ralvibex.commander.gwt.client.IssuedXmlRequest;
import com.ralvibex.commander.gwt.client.XmlCommanderRequestService;
import com.ralvibex.commander.gwt.client.util.XmlUtil;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServiceCommanderRequestManagerImpl extends AbstractCommanderXmlRequestManager {
    private final XmlCommanderRequestService m_service;

    public ServiceCommanderRequestManagerImpl(XmlCommanderRequestService service) {
        this.m_service = service;
    }

    public void doRequest(@NotNull TimeMode timeMode, @Nullable BatchMode batchMode, @Nullable ChainedCallback completionCallback, CommanderRequest<?>... requests) {
        // A null batch mode is accepted here just like parallel; any other combination falls
        // through to the exception below.
        if (timeMode == TimeMode.server &&
                (batchMode == null || batchMode == BatchMode.parallel)) {
            super.doRequest(timeMode, batchMode, completionCallback, requests);
            return;
        }
        throw new UnsupportedOperationException("Error: Misrouted requestManager or unsupported BatchMode. Only support BatchMode.PARALLEL right now. " +
                " value of timeMode:" + timeMode + " value of batchMode: " + batchMode);
    }

    protected void reallyDoRequest(@NonNls @NotNull String requestString) {
        // This is a plain substring search on the serialized batch, so any open tag for either
        // operand rejects the whole batch before anything is sent.
        if ((requestString.contains("<displayOperand1>")) || (requestString.contains("<displayOperand2>"))) {

            throw new UnsupportedOperationException("This request relies on time conversions " +
                    "not supported by this request manager; specify TimeMode.LOCAL to enable time conversions.");
        }


        IssuedXmlRequest.issueRequest(m_service, requestString,
                new IssuedXmlRequest.XmlResponseCallback() {
                    public void handleResponse(String request, String response) {
                        // The qualified this calls this class's private String overload, which
                        // splits the reply; the inherited Node overload handles each single
                        // response.
                        ServiceCommanderRequestManagerImpl.this.nodeHandleResponse(response);
                    }
                }, 0);
    }


    @NotNull
    private String _getAdvisories() {
        return "";
    }

    private void nodeHandleResponse(String responsesString) {
        Node responses = XMLParser.parse(responsesString).getDocumentElement();
        NodeList responsesNodes = responses.getChildNodes();

        // Every child node of the root is passed on, not only elements, so the per-node handler
        // must tolerate text nodes between responses.
        for (Integer counter = 0; counter < responsesNodes.getLength(); counter++) {
            Node responseNode = responsesNodes.item(counter);
            nodeHandleResponse(responseNode);
        }
    }

    @NotNull
    public String[] getAdvisories() {
        String advisories = _getAdvisories();
        List<String> results = new ArrayList<String>();

        // Each node named advisory under the parsed root contributes its value, in document order,
        // to the returned array.
        for (Node node : XmlUtil.getNodesByName(XMLParser.parse(advisories).getDocumentElement(), "advisory")) {
            results.add(XmlUtil.getNodeValue(node));
        }

        return results.toArray(new String[results.size()]);
    }
}
